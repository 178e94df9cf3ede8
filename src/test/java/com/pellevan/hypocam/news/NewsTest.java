/*
 * Tests the news list and its articles in MainActivity, rebuilt before each test after
 * HostDevice.setUp. The news button shows NewsView; tapping a row opens an article list
 * (listView2) in the container. Close and back return to the camera. The button carries a marker
 * until the list has been opened, and the newest id read is kept under "news_read". Where reads
 * run on plain threads, runAndJoin waits for them before the results are checked.
 */
package com.pellevan.hypocam.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.Ui;
import com.pellevan.hypocam.host.HostDevice;
import com.pellevan.hypocam.host.HostNewsServer;

import java.io.File;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private MainActivity activity;
    private NewsView list;

    @Before
    public void start() {
        HostDevice.setUp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.news_list);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.textView)).getText().toString();
    }

    private void openList() {
        activity.findViewById(R.id.news).performClick();
        // Waits for the feed to fill the list.
        Ui.waitFor(() -> list.getChildCount() > 0);
    }

    private RecyclerView openArticle(int row) {
        Ui.tap(list, list.getChildAt(row));
        // The article list is looked up only after it has been added.
        Ui.waitFor(() -> activity.findViewById(R.id.listView2) != null);
        return activity.findViewById(R.id.listView2);
    }

    /** Runs action and waits for the plain threads it starts (the news reads: when they find
     * nothing, nothing else tells that they have ended). */
    private static void runAndJoin(Runnable action) throws InterruptedException {
        // A snapshot of the threads alive before the action, so only the ones it starts are
        // joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-"))
                t.join(10000);
        // Idling runs any results the threads posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListShowsTheFeedWithoutTheIosEntryAndBackClosesIt() {
        openList();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The feed's iOS entry is left out, so two rows remain.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("FILM GRAIN", text(list.getChildAt(0)));
        assertEquals("THE RED FILTER", text(list.getChildAt(1)));
        ImageView thumb = list.getChildAt(1).findViewById(R.id.image);
        Ui.waitFor(() -> thumb.getDrawable() != null);

        activity.onBackPressed();
        // Back hides the list without finishing the activity.
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEntryOpensItsArticleAndCloseReturnsToTheCamera() {
        openList();
        RecyclerView rows = openArticle(1);
        Ui.waitFor(() -> rows.getChildCount() > 1);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textProblem).getVisibility());
        // Four rows: the image, the title and two more.
        assertEquals(4, rows.getAdapter().getItemCount());
        // Image=1.5:image.png, then the title
        View image = rows.getChildAt(0);
        // The image row is as tall as the list width divided by the ratio 1.5, plus 16; a width of
        // 480 gives 320 + 16 = 336.
        assertEquals(16 + (int) (rows.getWidth() / 1.5f), image.getHeight());
        ImageView picture = image.findViewById(R.id.image);
        Ui.waitFor(() -> picture.getDrawable() != null);
        assertEquals("THE RED FILTER", text(rows.getChildAt(1)));

        activity.findViewById(R.id.close).performClick();
        // Close removes the article's fragment from the container, and the list stays hidden.
        Ui.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) == null);
        assertNull(activity.findViewById(R.id.listView2));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void theNewsButtonIsMarkedUntilTheListIsOpened() throws Exception {
        Button news = activity.findViewById(R.id.news);
        // The bullet after "NEWS" marks unread news.
        Ui.waitFor(() -> news.getText().toString().equals("NEWS \u2022"));
        openList();
        assertEquals("NEWS", news.getText().toString());
        // the newest entry but the ios-only one (3)
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("news_read", 0));

        // A rebuilt activity starts its reads on plain threads; joining them ensures the button's
        // text is final before it is checked.
        runAndJoin(() -> activity = Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("NEWS", ((Button) activity.findViewById(R.id.news)).getText().toString());
    }

    @Test
    public void aServerThatAnswersNothingLeavesTheListEmptyAndTheArticleItsProblem() throws Exception {
        openList();
        // From here the server runs on the "target/no-news" folder, and the article is opened
        // after this point.
        HostNewsServer.start(new File("target/no-news"));
        RecyclerView rows = openArticle(0);
        Ui.waitFor(() -> rows.getAdapter() != null);
        assertEquals(0, rows.getAdapter().getItemCount());
        // An empty article shows the textProblem view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textProblem).getVisibility());

        runAndJoin(() -> {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.news).performClick();
        });
        list = activity.findViewById(R.id.news_list);
        // With nothing read, the list stays empty and the button carries no marker.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("NEWS", ((Button) activity.findViewById(R.id.news)).getText().toString());
    }
}
