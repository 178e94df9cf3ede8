// Stand-in for the android-gpuimage-plus library's CameraRecordGLSurfaceView, which no registry
// serves: the app's CameraFragment_gplus only uses what it inherits from CameraGLSurfaceView, so
// it adds no recording.
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
    public CameraRecordGLSurfaceView(Context context) {
        super(context);
    }

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
