/*
 * Supplies spinner rows that each show one icon, taken from a list of drawable resource IDs. The
 * closed spinner and its drop-down both call the same row builder, so they look alike.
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

public class AudioStreamAdapter extends ArrayAdapter {
    private Context activity;
    private List audioStreams;

    /**
     * The list goes to ArrayAdapter, which takes its item count from it, and is also kept here for
     * the icon lookup. The context must be an ActivityMain, since rows are inflated through that
     * activity.
     */
    public AudioStreamAdapter(Context context, int textViewResourceId, List audioStreams) {
        super(context, textViewResourceId, audioStreams);
        activity = context;
        this.audioStreams = audioStreams;
    }

    private View getRowView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((ActivityMain) activity).getLayoutInflater();
        View row = inflater.inflate(R.layout.infl_row_audio_stream, parent, false);
        ImageView iconView = row.findViewById(R.id.spin_item_audio_stream);
        iconView.setImageResource((Integer)audioStreams.get(position));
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
