/*
 * Robolectric tests of the survey prompt that MainActivity shows on start. start() prepares the
 * host device and builds a fresh activity each time, and prompt() reports whether the "survey"
 * dialog is up. The tests drive the prompt's buttons and SurveyActivity's answer buttons, then
 * check that the outcome carries over to later starts.
 */
package com.pellevan.hypocam.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pellevan.hypocam.MainActivity;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.edit.EditFilterView;
import com.pellevan.hypocam.host.HostDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private static MainActivity start() {
        // The host device is prepared before each build because the activity needs GL, cameras and
        // permissions.
        HostDevice.setUp(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View prompt(MainActivity activity) {
        SurveyFragment prompt = (SurveyFragment) activity.getSupportFragmentManager().findFragmentByTag("survey");
        // Null covers both a missing fragment and one whose dialog has been dismissed.
        return prompt != null && prompt.getDialog().isShowing() ? prompt.getView() : null;
    }

    @Test
    public void thePromptShowsOnStartUntilDeclined() {
        MainActivity activity = start();
        prompt(activity).findViewById(R.id.buttonCancel).performClick();
        // The dismissal completes on the main looper, so it is run before the prompt is checked
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prompt(activity));
        // The declined choice outlives the activity, because a second start shows no prompt.
        assertNull(prompt(start()));
    }

    @Test
    public void answeringAllQuestionsEnablesFiAndItsFilterIsInTheCameraStrip() {
        MainActivity activity = start();
        prompt(activity).findViewById(R.id.buttonOk).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        // not finished yet: the prompt comes again at the next start
        assertTrue(prompt(start()) != null);

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        for (int i = 1; i <= 7; i++) {
            assertEquals("Question " + i + " of 7", ((TextView) survey.findViewById(R.id.text_label1)).getText());
            // This is checked before each answer, so the filter stays off through question 7 and
            // turns on only once the survey is finished.
            assertFalse(SettingsHelper.getFilterState("hypocam_fi", survey));
            // Odd questions press btn_2 and even ones btn_1, so either answer moves on to the next
            // question.
            survey.findViewById(i % 2 == 0 ? R.id.btn_1 : R.id.btn_2).performClick();
        }
        assertEquals(View.GONE, survey.findViewById(R.id.view1).getVisibility());
        assertEquals(View.VISIBLE, survey.findViewById(R.id.view2).getVisibility());
        survey.findViewById(R.id.btn_3).performClick();
        assertTrue(survey.isFinishing());

        EditFilterView strip = activity.findViewById(R.id.filter_list);
        // The strip of the activity started before the survey shows "FI" at position 4.
        assertEquals("FI", strip.getCurrentFilterLabel(4));
        assertNull(prompt(start()));
    }
}
