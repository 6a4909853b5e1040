package unnamed;

/** What PhotoPickupActivity lets the user pick, sent as the extra "GallerySelectionKey". */
public enum GallerySelection {
    /**
     * Enum extras are serialized by name, so renaming a constant changes what receivers read.
     */
    Image, Video
}
