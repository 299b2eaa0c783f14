package app.intervaltimer.options;

/**
 * Callback for a picked value index and changes to a value within an interval.
 */
public interface ValueListener {

    void onSelected(int index);

    void onChanged(int intervalIndex, int index);
}
