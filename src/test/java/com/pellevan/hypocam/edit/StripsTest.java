/*
 * Tests the crop and filter strips on their own, each hosted in a plain Activity and laid out by
 * show. Taps go through Ui.tap by child index, and listener callbacks are collected into lists so
 * their order can be compared. The last test turns on a filter pack in SettingsHelper and checks
 * the labels and the ids tied to each position.
 */
package com.pellevan.hypocam.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pellevan.common.HorizontalListView;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.Ui;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StripsTest {
    /**
     * A bare Activity keeps MainActivity's own setup out of these tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The strip is measured exactly 4000 wide and at most 200 tall, then laid out, so its children
     * are in place and child indexes can stand for positions.
     */
    private <T extends HorizontalListView> T show(T strip) {
        activity.setContentView(strip);
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 4000, strip.getMeasuredHeight());
        return strip;
    }

    static void tap(HorizontalListView strip, int position) {
        Ui.tap(strip, strip.getChildAt(position));
    }

    @Test
    public void retapOnTheSelectedCropRatioGivesFreeCrop() {
        EditCropView crop = show(new EditCropView(activity));
        List<Integer> reported = new ArrayList<>();
        crop.setOnCropChangeListener(reported::add);
        // Position 3 is the 1:1 ratio.
        tap(crop, 3);
        assertEquals(EditCropView.EDIT_CROP_1_1, crop.getCrop());
        // Tapping the selected ratio again reports FREE; tapping position 0 then reports 3:2.
        tap(crop, 3);
        tap(crop, 0);
        assertEquals(List.of(EditCropView.EDIT_CROP_1_1, EditCropView.EDIT_CROP_FREE, EditCropView.EDIT_CROP_3_2), reported);
    }

    @Test
    public void filterStripReportsRetapAndStore() {
        EditFilterView filters = show(new EditFilterView(activity));
        List<String> reported = new ArrayList<>();
        filters.setOnFilterListener(new EditFilterView.OnFilterListener() {
            public void onFilterChanged(int index, boolean setting) { reported.add(index + ":" + setting); }
            public void onFilterStore() { reported.add("store"); }
        });
        // The "+" store entry is always last, after the filters.
        int plus = filters.getAdapter().getCount() - 1;
        tap(filters, 2);
        tap(filters, 2);
        tap(filters, 0);
        tap(filters, 0);
        tap(filters, plus);
        // A retap on filter 2 reports setting true. Filter 0, the "x", reports false both times,
        // and "+" only calls onFilterStore. The current index stays 0 after "+".
        assertEquals(List.of("2:false", "2:true", "0:false", "0:false", "store"), reported);
        assertEquals(0, filters.getCurrentIndex());
    }

    @Test
    public void onlyEnabledPacksAreListedAndIdsFollowTheList() {
        EditFilterView filters = show(new EditFilterView(activity));
        assertFalse(labels(filters).contains("NOIR"));
        // By default no pack is enabled, so only the built-in filters and "+" are listed.
        assertEquals(List.of("x", "WARM", "COOL", "FADE", "+"), labels(filters));

        SettingsHelper.setFilterState("noir_pack", activity, true);
        // update() rebuilds the list after the pack state changes; "FI" stays out because its pack
        // is not enabled.
        filters.update();
        List<String> labels = labels(filters);
        assertTrue(labels.contains("NOIR"));
        assertFalse(labels.contains("FI"));
        for (int i = 0; i < labels.size(); i++) {
            // For each position, including "+", the instance's id must equal the static lookup.
            assertEquals(filters.getCurrentFilterId(i), EditFilterView.getFilterId(activity, i));
        }
        // NOIR's id is the drawable resource named "filter_noir", looked up by name.
        assertEquals(activity.getResources().getIdentifier("filter_noir", "drawable", activity.getPackageName()),
                EditFilterView.getFilterId(activity, labels.indexOf("NOIR")));
    }

    private static List<String> labels(EditFilterView filters) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < filters.getAdapter().getCount(); i++) labels.add(filters.getCurrentFilterLabel(i));
        return labels;
    }
}
