package unnamed;

/** The buttons of UpdateDialog. */
public interface UpdateDialogListener {
    /**
     * Optional: the negative button closes the dialog and does nothing else unless this is
     * overridden.
     */
    default void onNegativeClick() {
    }

    void onPositiveClick();
}
