package unnamed;

/** Kinds of native ad placement. */
public enum AdType {
    /**
     * FullScreen is the only placement kind.
     */
    FullScreen
}
