// Stand-in for Matisse's Glide image engine: the system picker loads its own thumbnails.
package unnamed;

public class PickerImageEngine {
}
