package app.intervaltimer.options;

/**
 * Callback for a list row picked up for dragging or swiping and for the row let go.
 */
public interface DialogListener {

    void onItemSelected();

    void onItemClear();

}
