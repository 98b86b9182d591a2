// Stand-in for the Play Store in-app billing AIDL interface IInAppBillingService (API v3) and its Stub.
// The store behind it is unpaid: nothing is owned, no buy intent is given and consumption is refused, until a
// test itself registers an owned purchase through Stub.addOwnedPurchase.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        // Response codes of API v3.
        static final int RESULT_OK = 0, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ITEM_ALREADY_OWNED = 7,
                RESULT_ITEM_NOT_OWNED = 8;

        /** The purchases owned and not yet consumed. */
        private static final ArrayList<JSONObject> owned = new ArrayList<JSONObject>();

        /** Answers for any binder, null included, with the stand-in store. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub() {
            };
        }

        /** For tests only: the store then owns this purchase until it is consumed once. */
        public static void addOwnedPurchase(String productId, String orderId, String purchaseToken) {
            try {
                JSONObject purchase = new JSONObject().put("productId", productId).put("orderId", orderId)
                        .put("purchaseToken", purchaseToken);
                synchronized (owned) {
                    owned.add(purchase);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The store's catalogue cannot be reached: billing unavailable. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }

        /** Never gives a BUY_INTENT: the item is already owned, or billing is unavailable. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE",
                    find("productId", sku) != null ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }

        /** Lists the owned purchases in one page. */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (owned) {
                for (JSONObject purchase : owned) {
                    items.add(purchase.optString("productId"));
                    data.add(purchase.toString());
                    signatures.add("");
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        /** Accepts an owned purchase's token once; anything else is not owned. */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                JSONObject purchase = find("purchaseToken", purchaseToken);
                if (purchase == null) return RESULT_ITEM_NOT_OWNED;
                owned.remove(purchase);
                return RESULT_OK;
            }
        }

        /** The owned purchase whose key has this value, or null. */
        private static JSONObject find(String key, String value) {
            synchronized (owned) {
                for (JSONObject purchase : owned) {
                    if (purchase.optString(key).equals(value)) return purchase;
                }
            }
            return null;
        }
    }
}
