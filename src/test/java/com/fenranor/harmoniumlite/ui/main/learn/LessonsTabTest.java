/*
 * Opens RecordingSettingsActivity under Robolectric with its pager on the lessons page. The lesson
 * index is loaded through NativeRig's server. setUp waits until the adapter has rows, because the
 * index arrives asynchronously. The tests cover listing, filtering, playing a lesson into
 * preferences, the paywall past the third lesson, the video and song-request intents, refresh, and
 * an index that breaks part way.
 */
package com.fenranor.harmoniumlite.ui.main.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.NativeRig;
import com.fenranor.harmoniumlite.PaywallActivity;
import com.fenranor.harmoniumlite.R;
import com.fenranor.harmoniumlite.RecordingSettingsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cslibgdxutils.CS;

/** The lessons tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTabTest {
    private RecordingSettingsActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        NativeRig.useServer();
        // These CS flags are static, so each test resets them: no lesson paywall, and unpublished
        // lessons hidden.
        CS.IS_PAYWALL_FOR_LESSON = false;
        CS.SHOW_UNPUBLISHED_MELODY = false;
        activity = Robolectric.buildActivity(RecordingSettingsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.swipeContainer).findViewById(android.R.id.list);
        NativeRig.await(() -> list.getAdapter().getCount() > 0);
    }

    /**
     * The list is measured and laid out before a row is built; each call builds a new row view, so
     * clicks act on a view bound to that position.
     */
    private View row(int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getAdapter().getView(position, null, list);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.id_melody_title)).getText().toString();
    }

    @Test
    public void thePublishedLessonsAreListedWithTitleAndDescription() {
        // Four published lessons are listed; row 1's watch-video button is expected to be
        // invisible.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Sargam", title(0));
        assertEquals("Sa Re Ga Ma Pa Dha Ni Sa, up and down",
                ((TextView) row(0).findViewById(R.id.id_melody_desc)).getText().toString());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.id_watch_video).getVisibility());
    }

    @Test
    public void typingInTheFilterNarrowsTheList() {
        ((EditText) activity.findViewById(R.id.id_filter)).setText("JOY");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ode to Joy", title(0));
    }

    @Test
    public void playStoresTheLessonSetsLearnModeAndCloses() throws Exception {
        // Play stores the lesson's JSON under the current-melody key, sets app mode 1 and the
        // mode-changed flag, and finishes the activity; the finish comes later, hence the wait.
        row(0).findViewById(R.id.id_play).performClick();
        NativeRig.await(activity::isFinishing);
        JSONObject melody = new JSONObject(activity.getSharedPreferences(AppData.PREF_FILE_NAME, 0)
                .getString(AppData.pref_key_current_melody, ""));
        assertEquals(80, melody.getInt("tempo"));
        assertEquals("c4-1", melody.getJSONArray("notes").getString(0));
        assertEquals(1, NativeRig.prefs().getIntValue(AppData.pref_key_app_mode, 0));
        assertTrue(NativeRig.prefs().getBoolValue(AppData.pref_key_is_app_mode_changed, false));
    }

    @Test
    public void pastTheThirdLessonThePaywallOpensForUsersWhoAreNotPro() {
        // With the paywall on, row 3, the fourth lesson, starts PaywallActivity instead, and the
        // tab stays open.
        CS.IS_PAYWALL_FOR_LESSON = true;
        row(3).findViewById(R.id.id_play).performClick();
        NativeRig.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void watchVideoAndRequestSongStartTheirIntents() throws Exception {
        row(0).findViewById(R.id.id_watch_video).performClick();
        // The lesson's video address is started as the intent's data.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://studio.example/videos/sargam", video.getDataString());

        // As on a device without an email app, only the system's chooser answers.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
        choosing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, choosing);
        // With activity checks on, a start fails unless an activity resolves, so the chooser is
        // registered first; the mailto intent is then read from inside the chooser.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.id_request_song).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
    }

    @Test
    public void pullToRefreshLoadsTheLessonsAgain() throws Exception {
        ((EditText) activity.findViewById(R.id.id_filter)).setText("twinkle");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // The refresh listener is private, so it is read by reflection and called as a pull-down
        // would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        NativeRig.await(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void anIndexThatBreaksHalfWayKeepsWhatWasReadAndLeavesOutUnpublished() {
        LearnAdapter adapter = new LearnAdapter(activity);
        // Lesson C lacks most fields, so reading stops there: A is kept, B is left out as
        // unpublished, and D after the break is never read, leaving one row.
        new LessonIndexLoader(activity, adapter).handleSuccess("[{\"title\":\"A\",\"desc\":\"\",\"url\":\"u\","
                + "\"video\":\"\",\"isPublished\":true,\"zoom\":1,\"scroll\":0},"
                + "{\"title\":\"B\",\"desc\":\"\",\"url\":\"u\",\"video\":\"\",\"isPublished\":false,\"zoom\":1,\"scroll\":0},"
                + "{\"title\":\"C\",\"isPublished\":true},"
                + "{\"title\":\"D\",\"desc\":\"\",\"url\":\"u\",\"video\":\"\",\"isPublished\":true,\"zoom\":1,\"scroll\":0}]");
        assertEquals(1, adapter.getCount());
    }
}
