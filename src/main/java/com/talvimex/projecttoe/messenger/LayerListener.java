/*
 * Turns Layer authentication and connection callbacks into ToeEvent posts on an Otto bus, so
 * subscribers need no Layer listener of their own. Each callback logs and posts one event of the
 * matching EventType. The challenge event carries the nonce as its second argument, and the two
 * error events carry the LayerException as a fourth argument.
 */
package com.talvimex.projecttoe.messenger;

import android.util.Log;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.talvimex.projecttoe.event.EventType;
import com.talvimex.projecttoe.event.ToeEvent;
import com.squareup.otto.Bus;

public class LayerListener implements LayerAuthenticationListener,LayerConnectionListener{

    private static String TAG = LayerListener.class.getName();
    /**
     * The constructor supplies this bus and every callback posts to it, so it must be non-null
     * before Layer delivers any callback.
     */
    public Bus bus;

    public LayerListener(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void onAuthenticated(LayerClient layerClient, String s) {
        Log.d(TAG,"onAauthenticated..");
        bus.post(new ToeEvent(EventType.LayerAuthenticatedOK,null,null));
    }

    @Override
    public void onDeauthenticated(LayerClient layerClient) {
        Log.d(TAG,"onDeauthenticated..");
        bus.post(new ToeEvent(EventType.LayerDeAuthenticatedOK,null,null));
    }

    @Override
    public void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
        Log.d(TAG,"onAauthenticationChallenge..");
        bus.post(new ToeEvent(EventType.LayerAuthenticationChallenge,nonce,null));
    }

    @Override
    public void onAuthenticationError(LayerClient layerClient, LayerException e) {
        Log.d(TAG,"onAauthenticationError.."+e.getMessage());
        // The exception travels with the event, so subscribers can read why authentication failed.
        bus.post(new ToeEvent(EventType.LayerAuthenticationFailed,null,null,e));
    }

    @Override
    public void onConnectionConnected(LayerClient layerClient) {
        Log.d(TAG,"onConnectionConnected..");
        bus.post(new ToeEvent(EventType.LayerConnected,null,null));
    }

    @Override
    public void onConnectionDisconnected(LayerClient layerClient) {
        Log.d(TAG,"onConnectionDisconnected..");
        bus.post(new ToeEvent(EventType.LayerDisconnected,null,null));
    }

    @Override
    public void onConnectionError(LayerClient layerClient, LayerException e) {
        Log.d(TAG,"onConnectionError.."+e.getMessage());
        bus.post(new ToeEvent(EventType.LayerConnectionError,null,null,e));
    }
}
