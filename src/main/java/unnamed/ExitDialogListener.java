/*
 * Callback that ExitDialog runs after its yes button has dismissed the dialog.
 */
package unnamed;

public interface ExitDialogListener {
    void onYesClick();
}
