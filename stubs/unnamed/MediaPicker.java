// Stand-in for the Matisse picker (com.zhihu.matisse.Matisse) under the name the menu imports: it
// hands on to the system picker and reads the picked Uri back from its result.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MediaPicker {
    final Activity activity;

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker from(Activity activity) {
        return new MediaPicker(activity);
    }

    public SelectionBuilder choose(Set<MediaType> types) {
        // Only the first type in the set is used here, while Matisse offers every type in it.
        return new SelectionBuilder(activity, types.iterator().next());
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> picked = new ArrayList<>();
        if (data != null && data.getData() != null) picked.add(data.getData());
        return picked;
    }
}
