// Stand-in for Matisse's MimeType: the kind of media the system picker offers.
package unnamed;

import java.util.EnumSet;
import java.util.Set;

public enum MediaType {
    /**
     * There are two wildcard kinds here, while Matisse's MimeType lists each format separately,
     * such as JPEG and PNG.
     */
    IMAGE("image/*"), VIDEO("video/*");

    final String mimeType;

    MediaType(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MediaType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MediaType> ofVideo() {
        return EnumSet.of(VIDEO);
    }
}
