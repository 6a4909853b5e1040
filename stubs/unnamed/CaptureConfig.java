// Stand-in for Matisse's CaptureStrategy (where an in-picker camera capture is stored). The system
// picker offers no camera, so there is nothing to keep.
package unnamed;

public class CaptureConfig {
    /**
     * The arguments are dropped here, while Matisse's CaptureStrategy keeps them for camera
     * capture.
     */
    public CaptureConfig(boolean isPublic, String authority, String directory) {
    }
}
