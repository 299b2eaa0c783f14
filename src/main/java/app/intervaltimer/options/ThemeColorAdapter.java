/*
 * Supplies spinner rows that preview six theme colours, each a circle in the theme's primary
 * colour holding that theme's play icon. No item list is used: the count is fixed and each row is
 * drawn from its position alone.
 */
package app.intervaltimer.options;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvefen.intervaltimer.ActivityMain;
import com.norvefen.intervaltimer.R;

public class ThemeColorAdapter extends ArrayAdapter {
    private ThemeResources theme;

    public ThemeColorAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        theme = new ThemeResources(context);
    }

    @Override
    public int getCount() {
        // Fixed at six, so positions 0 to 5 stand for theme numbers 1 to 6.
        return 6;
    }

    private View getRowView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((ActivityMain)getContext()).getLayoutInflater();
        View row = inflater.inflate(R.layout.infl_row_theme, parent, false);
        RelativeLayout circle = row.findViewById(R.id.hldr_circle);
        ImageView whiteCircle = row.findViewById(R.id.white_circle);
        Resources resources = getContext().getResources();
        // Positions are zero-based but theme numbers start at 1, so position 2 shows theme 3.
        circle.setBackgroundColor(resources.getColor(theme.getPrimaryColor(position+1)));
        whiteCircle.setImageResource(theme.getPlayArrowIcon(position+1));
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
