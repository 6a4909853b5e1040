package unnamed;

/** Size of a native ad slot. */
public enum NativeAdSize {
    /**
     * Big is the only size, so every slot is requested the same way.
     */
    Big
}
