/*
 * Dialog that invites the user to take the survey. OK opens SurveyActivity and closes the dialog.
 * Cancel records the survey2 preference, so SurveyActivity.check reports the survey as no longer
 * due.
 */
package com.pellevan.hypocam.survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.pellevan.hypocam.R;

public class SurveyFragment extends DialogFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme id of 0 keeps the default dialog theme. STYLE_NO_FRAME drops the standard frame
		// and title, so the inflated layout draws the whole dialog.
		setStyle(STYLE_NO_FRAME, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_survey, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.buttonOk).setOnClickListener(v -> {
			startActivity(new Intent(getActivity(), SurveyActivity.class));
			dismiss();
		});

		view.findViewById(R.id.buttonCancel).setOnClickListener(v -> {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			prefs.edit().putBoolean("survey2", true).apply();
			dismiss();
		});
	}

	public static SurveyFragment newInstance() {
		return new SurveyFragment();
	}
}
