// Stand-in for the Layer SDK: told of every change to the local store, on the main thread.
package com.layer.sdk.listeners;

import com.layer.sdk.changes.LayerChangeEvent;

public interface LayerChangeEventListener {
    void onChangeEvent(LayerChangeEvent event);
}
