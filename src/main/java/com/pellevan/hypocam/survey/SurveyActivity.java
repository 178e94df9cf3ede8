/*
 * Walks the user through a fixed list of yes-or-no questions, logs each answer as an analytics
 * event and shows a closing view once all are answered. The click handlers and next share the
 * index field. A handler logs the index of the question on screen and then calls next, which
 * advances it and either shows the following question or ends the survey. check reads the survey2
 * preference, written by the cancel and btn_3 buttons, to decide whether the survey is still due.
 */
package com.pellevan.hypocam.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;

public class SurveyActivity extends AppCompatActivity {

	String []questions = {"Would you like to have video feature?",
							"Would you like to have access to textures in camera mode?",
							"If we introduce a social network, will you use it?",
							"Would you like to have more filters?",
							"Would you like to have more editing tools?",
							"Would you like to write text on image?",
							"Would you subscribe to Hypocam for exclusive filters?"};

	/**
	 * One-based number of the question currently shown. It is 0 only before the first call to
	 * next.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_survey);

		findViewById(R.id.buttonCancel).setOnClickListener(v -> {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SurveyActivity.this);
			prefs.edit().putBoolean("survey2", true).apply();
			finish();
		});

		// While question 3 is shown this logs survey_3_yes, and then next moves on.
		findViewById(R.id.btn_1).setOnClickListener(v -> {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "survey_" + index + "_yes");
			FirebaseAnalytics.getInstance(getBaseContext()).logEvent("survey", bundle);
			next();
		});

		findViewById(R.id.btn_2).setOnClickListener(v -> {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "survey_" + index + "_no");
			FirebaseAnalytics.getInstance(getBaseContext()).logEvent("survey", bundle);
			next();
		});

		findViewById(R.id.btn_3).setOnClickListener(v -> {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SurveyActivity.this);
			prefs.edit().putBoolean("survey2", true).apply();
			finish();
		});

		findViewById(R.id.view2).setVisibility(View.GONE);

		// Starting from 0, this call shows "Question 1 of 7" with questions[0].
		index = 0;
		next();
	}

	private void next() {
		index++;

		// With 7 questions, the seventh answer raises index to 8, which passes this check.
		// Answering does not set survey2, so check keeps returning true until btn_3 or cancel is
		// pressed.
		if (index > questions.length) {
			SettingsHelper.setFilterState("hypocam_fi", this, true);
			findViewById(R.id.view2).setVisibility(View.VISIBLE);
			findViewById(R.id.view1).setVisibility(View.GONE);
			return;
		}

		((TextView)findViewById(R.id.text_label1)).setText("Question " + index + " of " + questions.length);
		((TextView)findViewById(R.id.text_label2)).setText(questions[index - 1]);
	}

	public static boolean check(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return !prefs.getBoolean("survey2", false);
	}
}
