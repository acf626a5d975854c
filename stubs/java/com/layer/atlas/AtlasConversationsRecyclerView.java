// Stand-in for Layer Atlas: the list of the client's conversations. It follows Layer changes
// while it is attached to a window.
package com.layer.atlas;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.layer.atlas.adapters.AtlasConversationsAdapter;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Identity;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class AtlasConversationsRecyclerView extends RecyclerView {
    private LayerClient layerClient;
    private AtlasConversationsAdapter adapter;

    public AtlasConversationsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Names come from identities, keyed by user id; rows show no pictures, so picasso is unused.
     */
    public AtlasConversationsRecyclerView init(LayerClient layerClient, Picasso picasso, Map<String, Identity> identities) {
        this.layerClient = layerClient;
        adapter = new AtlasConversationsAdapter(layerClient, identities);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(adapter);
        layerClient.registerEventListener(adapter);
        return this;
    }

    /**
     * The whole history is in the local store, so there is nothing to fetch.
     */
    public AtlasConversationsRecyclerView setInitialHistoricMessagesToFetch(long count) {
        return this;
    }

    public AtlasConversationsRecyclerView setOnConversationClickListener(AtlasConversationsAdapter.OnConversationClickListener listener) {
        adapter.setOnConversationClickListener(listener);
        return this;
    }

    public boolean isInit() {
        return adapter != null;
    }

    public void refresh() {
        adapter.refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInit()) {
            layerClient.registerEventListener(adapter);
            adapter.refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (isInit()) {
            layerClient.unregisterEventListener(adapter);
        }
        super.onDetachedFromWindow();
    }
}
