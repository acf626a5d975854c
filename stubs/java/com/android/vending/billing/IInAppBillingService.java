// Stand-in for the Play Store in-app billing service (API 3). The store here sells nothing: it
// reports no purchases owned and completes no purchase (3, billing unavailable).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The service behind a binder that carries one (a test binds its own Stub to be paid);
         * otherwise the store of this stand-in.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return owned;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle refused = new Bundle();
                    refused.putInt("RESPONSE_CODE", 3);
                    return refused;
                }
            };
        }
    }
}
