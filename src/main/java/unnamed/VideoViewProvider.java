/*
 * Returns the view it was built with, but only when the given instream ad response is non-null and
 * reports its own video view; otherwise it throws AdRequestException with INTERNAL_ERROR.
 */
package unnamed;

public final class VideoViewProvider implements VideoViewSource {
    public final ResultFuture view;

    public VideoViewProvider(ResultFuture view) {
        this.view = view;
    }

    @Override
    public final ResultFuture getVideoView(Object instreamAdResponse) throws AdRequestException {
        final ResultFuture view = this.view;
        if (instreamAdResponse != null && ((InstreamAdResponse)instreamAdResponse).getVideoView() != null) {
            return view;
        }
        throw new AdRequestException(AdErrorCode.INTERNAL_ERROR, "Retrieve video view in instream ad response failed.");
    }
}
