package com.talvimex.projecttoe.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.layer.sdk.LayerClient;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.talvimex.projecttoe.ApplicationToe;
import com.talvimex.projecttoe.activity.ActivityUserTabs;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.messenger.ToeParticipantProvider;

import javax.inject.Inject;

/**
 * Base of the tab pages. The shared controller, Layer client, participant provider and bus are
 * injected when the fragment is attached, before its views are created, and the page receives bus
 * events while it is in the foreground.
 */
public class FragmentBase extends Fragment {

    @Inject
    protected IToeController toeController;

    @Inject
    protected LayerClient layerClient;

    @Inject
    protected ToeParticipantProvider participantProvider;

    @Inject
    protected Bus bus;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((ApplicationToe) context.getApplicationContext()).getObjectGraph().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    public void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    /**
     * The hosting tabs screen; null once the fragment is detached.
     */
    public ActivityUserTabs getActivityUserTabs() {
        return (ActivityUserTabs) getActivity();
    }

    /**
     * Runs the action on the main thread; dropped when the fragment is no longer attached.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    protected Picasso getPicasso() {
        return Picasso.with(getContext());
    }

    /**
     * Reloads the page's content; pages that show server data override it.
     */
    public void refresh() {
    }
}
