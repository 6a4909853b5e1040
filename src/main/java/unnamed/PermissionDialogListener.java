/*
 * Called once per press of the matching PermissionDialog button.
 */
package unnamed;

public interface PermissionDialogListener {
    void onNegativeClick();

    void onPositiveClick();
}
