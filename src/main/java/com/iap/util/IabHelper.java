/*
 * Binds to the store's billing service with startSetup, which asks the store whether in-app items
 * are supported; only an OK answer sets mSetupDone, and the query, purchase and consume calls
 * check it first. queryInventoryAsync and consumeAsync copy the service and package name on the
 * caller's thread, make the remote call on an AsyncTask thread, then post back to mMainHandler,
 * where the operation flag is cleared and the listener called. launchPurchaseFlow only starts the
 * store's buy screen; the result comes back through handleActivityResult, which the owning
 * activity must feed with its own activity results. mAsyncOperation names the one running
 * operation, and dispose unbinds the service.
 */
package com.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Reaches the store's in-app billing service (version 3) by binding to it. Async operations run
 * one at a time and report to their listener on the main thread; each public call but dispose
 * must come from the main thread, after startSetup has reported success.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * Also reported by startSetup when bindService fails or the service proxy is null, without
     * asking the store anything.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Stands in every result for a RemoteException from the service; IABHELPER_BAD_RESPONSE covers
     * malformed or missing data, including a store OK that came with no details list.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    /**
     * Reported with the parsed Purchase still attached, unlike the other failures of
     * handleActivityResult, which pass a null purchase.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Sent as the API version with every service call, including the isBillingSupported check in
     * startSetup.
     */
    private static final int API_VERSION = 3;
    /**
     * Every query, purchase and consume uses this one item type; no other type is asked for.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /** purchase is null when the store reported none. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /** Thrown when an async operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Gives the package name sent with each service call and is the context that binds and unbinds
     * the service.
     */
    private final Context mContext;
    /** The app's public key, base64 X.509, against which purchase signatures are verified. */
    private final String mSignatureBase64;
    /**
     * Carries results from the AsyncTask threads back to the main thread, so flagEndAsync and the
     * listeners run there.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on connect and cleared on disconnect or dispose; the async methods read it into a local
     * before starting their task.
     */
    private IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; null after a failed bind or after dispose.
     */
    private ServiceConnection mServiceConn;
    /**
     * True only after isBillingSupported answered OK; while false, checkSetupDone throws
     * IllegalStateException.
     */
    private boolean mSetupDone;
    /** The async operation in progress, or null. */
    private String mAsyncOperation;
    /**
     * Request code of the current purchase flow, which handleActivityResult compares first.
     */
    private int mRequestCode;
    /**
     * Non-null only while a purchase flow waits for its activity result; handleActivityResult
     * clears it before reporting, so each result is reported once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Only keeps the arguments; nothing is bound until startSetup.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * The listener hears back at once when bindService returns false, or later from
     * onServiceConnected; onServiceDisconnected never calls it.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starting from BILLING_UNAVAILABLE makes a null proxy report failure without a
                // remote call.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    // A remote failure reports -1001 and leaves setup not done.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any code other than 0, such as 3, leaves mSetupDone false and gets the
                // not-supported message.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful" : "In-app billing not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage limits the bind to the service in the com.android.vending package.
        serviceIntent.setPackage("com.android.vending");
        // A false return drops the connection, so dispose won't try to unbind it, and failure is
        // reported before startSetup returns.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * With querySkuDetails false the task makes no remote call and reports OK with an empty
     * Inventory.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        // checkSetupDone runs first, so calling before setup throws IllegalStateException, and a
        // running operation makes flagStartAsync throw; either way no task starts.
        flagStartAsync("refresh inventory");
        // Read here on the caller's thread; the worker uses only these copies.
        final String packageName = mContext.getPackageName();
        final IInAppBillingService service = mService;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
                try {
                    if (querySkuDetails) {
                        Bundle skusBundle = new Bundle();
                        // The Bundle takes an ArrayList, so the given List is copied into one.
                        skusBundle.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
                        Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, skusBundle);
                        int response = details.getInt("RESPONSE_CODE");
                        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                        // An OK code without DETAILS_LIST becomes -1002, any other code passes
                        // through as is, e.g. 3 stays 3; in both cases no details are added.
                        if (response != BILLING_RESPONSE_RESULT_OK || list == null) {
                            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Error querying SKU details");
                        } else {
                            // A bad JSON entry throws JSONException, turning the whole result into
                            // -1002, while entries parsed before it stay in the inventory.
                            for (String json : list) inventory.addSkuDetails(new SkuDetails(json));
                        }
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying SKU details");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad SKU details from the store");
                }
                final IabResult finalResult = result;
                // The flag is cleared just before the listener runs, so the listener may start the
                // next operation itself.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        });
    }

    /**
     * Starts the buy screen only; the operation stays flagged and the listener is held until
     * handleActivityResult gets the result.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A refusal from the store ends the operation and reports its code with a null
            // purchase, starting no screen.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved before the intent is sent so handleActivityResult can match the result that
            // comes back.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty fill-in Intent with zero flag masks leaves the store's pending intent as
            // it was built.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // The listener was saved just before the send, so it is cleared again and a later
            // handleActivityResult returns false.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent"), null);
        } catch (RemoteException e) {
            // getBuyIntent threw before the listener was saved, so only the flag needs clearing.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow"), null);
        }
    }

    /**
     * Returns false when the result is not the purchase flow's. Otherwise reads the purchase from
     * data, verifies its signature against the app's key and reports it to the purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request, or with no flow waiting, leaves the flag and listener
        // untouched and returns false for the caller to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // Cleared before any reporting, so the listener may start a new operation.
        flagEndAsync();

        // A missing RESPONSE_CODE extra counts as OK, and a null data becomes -1002.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A failed activity result with an OK code is reported as user cancelled; e.g.
            // RESULT_CANCELED with no extras gives 1, while a store error code such as 3 passes
            // through.
            int failure = response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response;
            listener.onIabPurchaseFinished(new IabResult(failure, "Purchase not completed"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Both extras are needed; either one missing reports -1002 with no purchase.
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result"), null);
            return true;
        }
        try {
            // Parsing comes before verifying, so unparseable data reports -1002 whatever its
            // signature.
            Purchase purchase = new Purchase(purchaseData, signature);
            if (verify(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } else {
                Log.w(TAG, "Purchase signature verification failed for " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), purchase);
            }
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final String packageName = mContext.getPackageName();
        final IInAppBillingService service = mService;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
                    // The store's code is passed through as the result, so any code but 0 reports
                    // failure with the error message.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        });
    }

    /** Unbinds from the store; the helper can't be used after. */
    public void dispose() throws IabAsyncInProgressException {
        // Also refuses while a purchase flow still waits for its activity result, since that flow
        // keeps the flag set.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't dispose while " + mAsyncOperation + " is in progress");
        }
        mSetupDone = false;
        // mServiceConn is null after a failed bind or an earlier dispose, so a second dispose
        // unbinds nothing.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("In-app billing is not set up; can't " + operation);
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            // The message names both operations, e.g. starting consume during an inventory query
            // throws "Can't start consume while refresh inventory is in progress".
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " is in progress");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
    }

    /** SHA1withRSA against the app's key; false for any key, data or signature that fails. */
    private boolean verify(String signedData, String signature) {
        try {
            // The key is decoded and parsed on each call; bad base64 throws
            // IllegalArgumentException and a bad key spec a GeneralSecurityException, and both
            // give false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
