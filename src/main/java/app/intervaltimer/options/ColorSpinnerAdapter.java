/*
 * Supplies spinner rows that each show a colour swatch, one per colour resource ID in the list. In
 * MODE_WITH_DEFAULT the first row also carries a palette icon chosen from the colour saved for
 * page 0, which marks it as the default entry.
 */
package app.intervaltimer.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norvefen.intervaltimer.ActivityMain;
import com.norvefen.intervaltimer.R;

import java.util.List;

public class ColorSpinnerAdapter extends ArrayAdapter {
    private Context activity;
    private List colors;
    private int mode;
    public static int MODE_SINGLE = 1;
    public static int MODE_WITH_DEFAULT = 2;
    AppPreferences settings;
    private ThemeResources theme;

    /**
     * mode selects the row style; any value other than MODE_WITH_DEFAULT gives plain swatches for
     * every row.
     */
    public ColorSpinnerAdapter(Context context, int textViewResourceId, List colors, int mode) {
        super(context, textViewResourceId, colors);
        activity = context;
        this.colors = colors;
        this.mode = mode;
        settings = new AppPreferences(activity);
        theme = new ThemeResources(activity);
    }



    private View getRowView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((ActivityMain) activity).getLayoutInflater();
        View row = inflater.inflate(R.layout.infl_row_interval_color, parent, false);
        ImageView colorBox = row.findViewById(R.id.spinner_color_box);
        // Only position 0 in default mode gets the icon. The background colour below is still
        // applied, so the icon sits on top of the first swatch.
        if (mode == MODE_WITH_DEFAULT && position == 0) {
            colorBox.setImageResource(theme.getPaletteIconAlt(settings.getPageColor(0)));
        }
        colorBox.setBackgroundColor(activity.getResources().getColor((Integer)colors.get(position)));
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
