package app.intervaltimer.options;

/**
 * Callback for a list row swiped away and a row dragged to another position.
 */
public interface ValueListener {

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
