package com.pellevan.hypocam;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens shown in a container; the host hands back and key events to the shown
 * fragment first, and handles them itself when the fragment returns false.
 */
public class MyFragment extends Fragment {
    /**
     * Return true when back was handled; false lets the host remove this screen.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Return true to consume the key; false passes it to the activity's normal dispatch.
     */
    public boolean onDispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
