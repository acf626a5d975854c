// Stand-in for Twilio Conversations: a renderer that puts an empty view into its container until
// it is released. With no frames there is nothing to scale, order or observe.
package com.twilio.conversations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class VideoViewRenderer implements VideoRenderer {
    private final ViewGroup container;
    private final View view;

    public VideoViewRenderer(Context context, ViewGroup container) {
        this.container = container;
        view = new View(context);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoScaleType(VideoScaleType scaleType) {
    }

    public void setObserver(VideoRenderer.Observer observer) {
    }

    public void applyZOrder(boolean overlay) {
    }

    public void release() {
        container.removeView(view);
    }
}
