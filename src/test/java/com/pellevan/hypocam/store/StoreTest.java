/*
 * Tests the filter pack store opened from the "+" at the end of the camera's filter strip. Before
 * each test, a fresh MainActivity is built, the store is opened, and the test waits until the
 * StoreFragment in the container lists three packs. The helpers read row texts and open a pack's
 * article (listView2), whose first row holds the take-or-buy button. The tests check the pack
 * rows, the taking of a free pack, and a paid pack that opens only when BillingService.setPaid
 * answers paid. The last checks the steps back from article to camera.
 */
package com.pellevan.hypocam.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.Ui;
import com.pellevan.hypocam.billing.BillingService;
import com.pellevan.hypocam.edit.EditFilterView;
import com.pellevan.hypocam.host.HostDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private MainActivity activity;
    private EditFilterView strip;

    @Before
    public void openTheStore() {
        HostDevice.setUp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the "+" at the end of the camera's filter strip
        activity.findViewById(R.id.camera_filter).performClick();
        strip = activity.findViewById(R.id.filter_list);
        Ui.tap(strip, strip.getChildAt(strip.getAdapter().getCount() - 1));
        // The store is ready once the fragment exists and all three pack rows are shown.
        Ui.waitFor(() -> store() != null && list(R.id.listView).getChildCount() == 3);
    }

    private StoreFragment store() {
        // Returns null once the store fragment has been removed.
        return (StoreFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list(int id) {
        // Valid only while the store is shown: with no fragment, store() gives null and this call
        // fails.
        return store().getView().findViewById(id);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private RecyclerView openPack(int row) {
        Ui.tap(list(R.id.listView), list(R.id.listView).getChildAt(row));
        // More than one row means the header and at least one more row have been bound.
        Ui.waitFor(() -> list(R.id.listView2).getChildCount() > 1);
        return list(R.id.listView2);
    }

    private void pressTakeOrBuy() {
        Ui.tap(list(R.id.listView2), list(R.id.listView2).getChildAt(0).findViewById(R.id.button));
    }

    @Test
    public void theStoreListsThePacksOfBothFilesAndATapShowsThePacksArticle() {
        RecyclerView packs = list(R.id.listView);
        String[][] rows = {{"HYPOCAM FI", "The survey's filter", "FREE"}, {"NOIR", "Deep blacks", "$0.99"},
                {"GRUNGE", "A worn texture", "FREE"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(packs, i, R.id.textView));
            assertEquals(rows[i][1], text(packs, i, R.id.textView2));
            assertEquals(rows[i][2], text(packs, i, R.id.button));
        }

        RecyclerView article = openPack(1);
        // The pack list is hidden while an article is shown.
        assertEquals(View.GONE, packs.getVisibility());
        assertEquals("NOIR: hard contrast", text(article, 0, R.id.text_header));
        assertEquals("A filter of deep blacks and bright whites.", text(article, 0, R.id.text));
        assertEquals("BUY $0.99", text(article, 0, R.id.button));
        assertEquals(3, article.getAdapter().getItemCount());
        assertEquals("NOIR", text(article, 1, R.id.text_image));
        // the image is as wide as the list, at its ratio 1.5
        assertEquals(article.getWidth() / 1.5f, article.getChildAt(1).findViewById(R.id.image).getHeight(), 1);
    }

    @Test
    public void aFreePackTakenShowsUpInTheFilterStrip() {
        openPack(0);
        pressTakeOrBuy();
        // The button's text turns to "TAKEN" once the pack has been taken.
        Ui.waitFor(() -> text(list(R.id.listView2), 0, R.id.button).equals("TAKEN"));
        assertTrue(SettingsHelper.getFilterState("hypocam_fi", activity));
        // The taken pack's filter appears at position 4, where "+" was before.
        assertEquals("FI", strip.getCurrentFilterLabel(4));
    }

    @Test
    public void aPaidPackStaysLockedUnlessTheBillingServiceAnswersPaid() {
        openPack(1);
        pressTakeOrBuy();
        // the tap, then the billing service's answer
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsHelper.getFilterState("noir_pack", activity));
        assertEquals("BUY $0.99", text(list(R.id.listView2), 0, R.id.button));
        // The strip is unchanged: "+" is still at position 4.
        assertEquals("+", strip.getCurrentFilterLabel(4));

        // setPaid changes shared state, so the finally block resets it and a failure cannot leave
        // the pack paid for later tests.
        BillingService.setPaid("noir_pack", true);
        try {
            pressTakeOrBuy();
            Ui.waitFor(() -> SettingsHelper.getFilterState("noir_pack", activity));
            assertEquals("NOIR", strip.getCurrentFilterLabel(4));
        } finally {
            BillingService.setPaid("noir_pack", false);
        }
    }

    @Test
    public void closeAndBackStepFromTheArticleToTheListThenToTheCamera() {
        openPack(2);
        Ui.tap(store().getView(), store().getView().findViewById(R.id.close));
        Ui.waitFor(() -> list(R.id.listView).getVisibility() == View.VISIBLE);
        // Close steps back from the article to the pack list.
        assertEquals(View.GONE, list(R.id.listView2).getVisibility());

        activity.onBackPressed();
        Ui.waitFor(() -> store() == null);
        assertFalse(activity.isFinishing());
        // Back then removes the store and returns to the camera with its filter list shown.
        assertTrue(activity.filterListIsVisible());
    }
}
