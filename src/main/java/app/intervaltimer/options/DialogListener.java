package app.intervaltimer.options;

/**
 * Callback for a dialog closed without confirmation and for confirmation.
 */
public interface DialogListener {

    void onDismissed();

    void onConfirm();

}
