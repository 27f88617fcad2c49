package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app store's billing service. The store is not rebuilt: it answers details for
 * the products of the catalogue that whoever starts it gives it (one SKU details JSON object
 * each), opens its buy screen as a pending intent, and answers every purchase unpaid. Only a
 * subclass, written among the tests, can make paid() say otherwise; a paid purchase is signed
 * with the store's own key, which no app holds.
 */
public class StoreStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
    private static final String TAG = "Store";

    private final Context context;
    private final Map<String, String> catalogue = new HashMap<String, String>();
    private final Set<String> owned = new HashSet<String>();
    private final KeyPair keys;

    public StoreStandIn(Context context, Iterable<String> products) throws JSONException, GeneralSecurityException {
        this.context = context;
        for (String product : products) {
            catalogue.put(new JSONObject(product).getString("productId"), product);
        }
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    protected boolean paid(String sku) {
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) details.add(catalogue.get(sku));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!catalogue.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
            return answer;
        }
        Intent buy = new Intent(ACTION_BUY).putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The buy screen's answer: fills data as the store's result and returns the result code. */
    public int answerPurchase(Intent buy, Intent data) throws JSONException, GeneralSecurityException {
        String sku = buy.getStringExtra("sku");
        if (!paid(sku)) {
            Log.i(TAG, "purchase of " + sku + " not paid");
            data.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("packageName", buy.getStringExtra("packageName")).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buy.getStringExtra("developerPayload")).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes());
        owned.add(token);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        return Activity.RESULT_OK;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) ? 0 : 8;
    }
}
