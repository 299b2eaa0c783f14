/*
 * Supplies sort spinner rows, each pairing a sort-type icon with a sort-order icon taken from two
 * parallel lists of drawable IDs. Rows are coloured with the theme saved for page 0, and the first
 * row shows only its type icon.
 */
package app.intervaltimer.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvefen.intervaltimer.ActivityMain;
import com.norvefen.intervaltimer.R;

import java.util.List;

public class SortSpinnerAdapter extends ArrayAdapter {
    private Context activity;
    private List typeIcons, orderIcons;
    ThemeResources theme;
    AppPreferences settings;

    /**
     * Only typeIcons is handed to ArrayAdapter, so it sets the row count. orderIcons must hold at
     * least as many entries, or get(position) throws.
     */
    public SortSpinnerAdapter(Context context, int textViewResourceId, List typeIcons, List orderIcons) {
        super(context, textViewResourceId, typeIcons);
        activity = context;
        this.typeIcons = typeIcons;
        this.orderIcons = orderIcons;
        settings = new AppPreferences(activity);
        theme = new ThemeResources(activity);
    }



    private View getRowView(int position, View convertView, ViewGroup parent)  {
        LayoutInflater inflater = ((ActivityMain) activity).getLayoutInflater();
        View row = inflater.inflate(R.layout.infl_row_sort, parent, false);
        LinearLayout sortItem = row.findViewById(R.id.spin_item_sort);
        LinearLayout selector = row.findViewById(R.id.spin_item_selector);
        ImageView typeIcon = row.findViewById(R.id.ic_sort_type);
        ImageView orderIcon = row.findViewById(R.id.ic_sort_order);

        typeIcon.setImageResource((Integer) typeIcons.get(position));
        orderIcon.setImageResource((Integer) orderIcons.get(position));
        // Position 0 still sets an order icon, then hides it with GONE, which also frees the
        // icon's space in the row.
        if (position == 0) {
            orderIcon.setVisibility(View.GONE);
        }

        // The theme number is reread for every row, so a changed page colour shows the next time
        // rows are built.
        int themeNumber = settings.getPageColor(0);
        sortItem.setBackgroundColor(activity.getResources().getColor(theme.getPrimaryColor(themeNumber)));
        selector.setBackgroundDrawable(activity.getResources().getDrawable(theme.getIntervalTextboxDrawable(themeNumber)));
        return row;
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }
}
