package unnamed;

/** The eraser canvas's host screen. */
public interface EditorListener {
    /**
     * This has no arguments, so the host reads any state it needs itself.
     */
    void onEditorUpdate();
}
