// Stand-in for Twilio Conversations: a camera without a device. Its preview is an empty view in
// the given container.
package com.twilio.conversations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CameraCapturer {
    public enum CameraSource {
        CAMERA_SOURCE_FRONT_CAMERA
    }

    private View preview;

    public static CameraCapturer create(Context context, CameraSource source, CapturerErrorListener listener) {
        return new CameraCapturer();
    }

    public void startPreview(ViewGroup container) {
        preview = new View(container.getContext());
        container.addView(preview);
    }

    public void stopPreview() {
        if (preview.getParent() != null) {
            ((ViewGroup) preview.getParent()).removeView(preview);
        }
        preview = null;
    }

    public boolean isPreviewing() {
        return preview != null;
    }

    /**
     * There is one camera only.
     */
    public void switchCamera() {
    }
}
