// Stand-in for the Layer SDK's Firebase service. Pushes come from the local store in this
// process, so there is nothing for it to receive.
package com.layer.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LayerFcmInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
