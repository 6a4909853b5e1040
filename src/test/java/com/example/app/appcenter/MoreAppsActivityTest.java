/*
 * Tests the more-apps screen against a local stub server on port 8089, started once per class,
 * while Robolectric's connectivity shadow switches the device on and offline. It covers the tabs
 * and apps shown for a known package and the notice for an unknown one. It also covers the
 * no-internet and went-wrong states with their retry buttons, and the list still shown when
 * offline again. A Parcel round trip checks the category model on its own.
 */
package com.example.app.appcenter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.example.app.appcenter.model.AppItem;
import com.example.app.appcenter.model.MoreAppsModel;
import com.example.app.appcenter.model.SubCategory;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {
    /**
     * The package the stub server has categories for, as the first test shows.
     */
    private static final String APP = "com.bramerel.crop.myphoto.editor.image.effects";
    private Application app;
    private ConnectivityManager connectivity;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(8089); // the port of api_base_url
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        connectivity = app.getSystemService(ConnectivityManager.class);
        online(true);
    }

    /**
     * Default-network activity follows the flag, but internet capability is attached only when
     * online, so offline leaves the active network without it.
     */
    private void online(boolean online) {
        shadowOf(connectivity).setDefaultNetworkActive(online);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (online) shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private MoreAppsActivity open(String packageName) {
        Intent intent = new Intent(app, MoreAppsActivity.class).putExtra("app_package_name", packageName)
                .putExtra("share_msg", "Try this app").putExtra("theme_color", "#FF5722").putExtra("text_color", "bad");
        return Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s in all, idling the main looper after each
        // sleep so that fetched results posted back get handled; the last assert fails if the
        // condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shown(MoreAppsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<String> tabs(MoreAppsActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.ma_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    private static TextView findText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given string, returning
        // null when none matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aKnownPackageShowsItsCategoriesAndApps() throws Exception {
        MoreAppsActivity activity = open(APP);
        waitFor(() -> shown(activity, R.id.ma_tabs));
        // HOME comes first, then the server's Photo and Video categories.
        assertEquals(Arrays.asList("HOME", "Photo", "Video"), tabs(activity));
        assertFalse(shown(activity, R.id.layout_progressbar));

        View pager = activity.findViewById(R.id.ma_view_pager);
        // Clicking the title's parent row opens the store page for that app's package.
        assertNotNull(findText(pager, "Video Cutter"));
        ((View) findText(pager, "Photo Editor").getParent()).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.sample.photoeditor"), store.getData());

        activity.findViewById(R.id.ma_iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser whose wrapped intent carries the share_msg extra as
        // its text.
        assertEquals("Try this app", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anUnknownPackageShowsOnlyTheNotice() throws Exception {
        MoreAppsActivity activity = open("com.example.unknown");
        waitFor(() -> shown(activity, R.id.tv_no_package));
        assertFalse(shown(activity, R.id.ma_tabs));
        assertFalse(shown(activity, R.id.layout_progressbar));
        assertEquals(Collections.emptyList(), tabs(activity));
    }

    @Test
    public void offlineShowsNoInternetWhoseRetryWorksOnceOnlineThenTheCache() throws Exception {
        // Offline from the start, the screen shows no internet, and retry while still offline only
        // raises a toast.
        online(false);
        MoreAppsActivity activity = open(APP);
        waitFor(() -> shown(activity, R.id.layout_cl_no_internet));
        activity.findViewById(R.id.tv_no_internet_retry).performClick();
        assertEquals(app.getString(R.string.mah_label_check_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity, R.id.layout_cl_no_internet));

        online(true);
        activity.findViewById(R.id.tv_no_internet_retry).performClick();
        waitFor(() -> shown(activity, R.id.ma_tabs));
        assertFalse(shown(activity, R.id.layout_cl_no_internet));

        // Offline again, a fresh screen still shows all three tabs, so they must come from what
        // the earlier fetch stored.
        online(false);
        MoreAppsActivity later = open(APP);
        waitFor(() -> shown(later, R.id.ma_tabs));
        assertEquals(Arrays.asList("HOME", "Photo", "Video"), tabs(later));
    }

    @Test
    public void aFailedFetchShowsWentWrongWhoseRetryFetchesAgain() throws Exception {
        // The property is cleared in finally so only the first fetch fails, even if the wait
        // itself fails.
        System.setProperty("stub.data", "no-such-file.json"); // the server fails to answer
        MoreAppsActivity activity;
        try {
            activity = open(APP);
            waitFor(() -> shown(activity, R.id.layout_went_wrong));
        } finally {
            System.clearProperty("stub.data");
        }
        // Retry runs after the property is cleared, so it fetches the real data.
        activity.findViewById(R.id.tv_went_wrong_retry).performClick();
        waitFor(() -> shown(activity, R.id.ma_tabs));
        assertFalse(shown(activity, R.id.layout_went_wrong));
    }

    @Test
    public void aCategorySurvivesAParcelRoundTrip() {
        // Covers both an empty icon string and an empty sub-category list.
        MoreAppsModel model = new MoreAppsModel(1, 2, "Photo", 1, "photo", Arrays.asList(
                new SubCategory(11, "Editors", Arrays.asList(new AppItem("Photo Editor", "", "com.example.a"),
                        new AppItem("Eraser", "http://x/icon.png", "com.example.b"))),
                new SubCategory(12, "Empty", Collections.emptyList())));
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(model, MoreAppsModel.CREATOR.createFromParcel(parcel));
        // Nothing left unread means writing and reading use the same fields in the same order.
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
    }
}
