/*
 * Hosts EditFragment full screen for the file named in the launch intent, and closes with
 * RESULT_OK once the fragment reports that its settings are done.
 */
package com.pellevan.hypocam.edit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pellevan.hypocam.MyFragment;
import com.pellevan.hypocam.R;

public class EditActivity extends AppCompatActivity {
    public static final String FILENAME = "Filename";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        Bundle bundle = getIntent().getExtras();
        // Stays null when the intent has no extras, and that null is passed on to load.
        String filename = null;

        if (bundle != null)
            filename = bundle.getString(FILENAME);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        EditFragment fragment = EditFragment.newInstance();
        // commit only schedules the transaction, so load and the listener are applied to the
        // fragment object before it is attached.
        ft.replace(R.id.container, fragment).addToBackStack("settings").commit();
        fragment.load(filename);
        fragment.setOnSettingsListener(() -> {
            setResult(Activity.RESULT_OK);
            finish();
        });

        // The callback is enabled from the start, so it receives every back press. The fragment in
        // the container handles it first, and the activity finishes only when onBackPressed
        // returns false.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentManager fm = getSupportFragmentManager();
                MyFragment fragment = (MyFragment) fm.findFragmentById(R.id.container);
                if (!fragment.onBackPressed())
                    finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
}
