/*
 * Supplies spinner rows that show whole numbers as text, using the same row builder for the closed
 * spinner and its drop-down.
 */
package app.intervaltimer.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvefen.intervaltimer.ActivityMain;
import com.norvefen.intervaltimer.R;

import java.util.List;

public class TextSpinnerAdapter extends ArrayAdapter {
    private Context activity;
    private List items;

    public TextSpinnerAdapter(Context context, int textViewResourceId, List items) {
        super(context, textViewResourceId, items);
        activity = context;
        this.items = items;
    }

    private View getRowView(int position, View convertView, ViewGroup parent) {
        // The context passed to the constructor must be an ActivityMain, whose inflater builds
        // each row.
        LayoutInflater inflater = ((ActivityMain) activity).getLayoutInflater();
        View row = inflater.inflate(R.layout.infl_row_text, parent, false);
        TextView iconTextView = row.findViewById(R.id.spin_item_text);
        // Each item must be an Integer and is shown in decimal, so 45 becomes "45"; any other
        // element type throws ClassCastException.
        iconTextView.setText(Integer.toString((Integer)items.get(position)));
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
