/*
 * Runs Google Play in-app billing through IabHelper and reports results to the game through
 * CalvetraGameGame's native call with numeric codes. Set iap_key before onCreate, which builds the
 * helper, starts setup and, if setup succeeds, fills SKU_ITEMS with five product IDs. purchaseItem
 * picks an SKU by its index in that list and launches the purchase flow. The hosting activity must
 * pass its results to onActivityResult so IabHelper can finish the flow. mPurchaseFinishedListener
 * then sends the signature and JSON to the game under code 20 and consumes the purchase.
 * getListItem queries prices: titles and prices are sent under codes 6 and 7, or code 8 on
 * failure. onDestroy disposes the helper and nulls it, which turns the methods that check it into
 * no-ops.
 */
package com.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iap.util.IabHelper;
import com.iap.util.IabHelper.IabAsyncInProgressException;
import com.iap.util.IabResult;
import com.iap.util.Inventory;
import com.iap.util.Purchase;
import com.calvetra.game.CalvetraGameGame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class IAPManagerCalvetraGame {

    // Logcat tag
    private final String TAG = IAPManagerCalvetraGame.class.getSimpleName();

    private Context mContext;
    public IabHelper mHelper;

    /**
     * Read only in onCreate, so it has to be assigned before that call.
     */
    public String iap_key36207542CalvetraGame89352758 = "";
    
    // List ItemIDs
    public List SKU_ITEMS = new ArrayList();

    // ITEM ID on buying
    private String ITEM_SKU = "";
    
    public IAPManagerCalvetraGame(Context context) {
        mContext = context;
    }
    
    public void onCreate () {
        mHelper = new IabHelper(mContext, iap_key36207542CalvetraGame89352758);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                    // Add SKU Item ID
                    SKU_ITEMS.add("seveigningame.and.golditem.pack1");
                    SKU_ITEMS.add("seveigningame.and.golditem.pack2");
                    SKU_ITEMS.add("seveigningame.and.golditem.pack3");
                    SKU_ITEMS.add("seveigningame.and.golditem.pack4");
                    SKU_ITEMS.add("seveigningame.and.golditem.pack5");
                }
            }
        });
    }
    
    public void purchaseItem36207542CalvetraGame89352758 (final int cashItemIndexCalvetraGame89352758) {
        Log.d("buyItem",Integer.toString(cashItemIndexCalvetraGame89352758)) ;
        // An index out of range, or any index while the list is still empty before setup succeeds,
        // is ignored without a callback to the game.
        if (cashItemIndexCalvetraGame89352758 <SKU_ITEMS.size()&& cashItemIndexCalvetraGame89352758 >=0) {
            ITEM_SKU = SKU_ITEMS.get(cashItemIndexCalvetraGame89352758).toString();
            if (mHelper != null)
                try {
                    // 10001 is the request code that comes back through onActivityResult; mContext
                    // must be an Activity, otherwise the ClassCastException is only logged by the
                    // generic catch below.
                    mHelper.launchPurchaseFlow(((Activity)mContext), ITEM_SKU, 10001,mPurchaseFinishedListener, "");
                }catch (IabAsyncInProgressException e) {
                    Log.e(TAG, "BUY IAP ERROR");
                    Log.e(TAG, "exception", e);
                }catch(Exception e){
                    Log.e(TAG, "BUY IAP ERROR");
                    Log.e(TAG, "exception", e);
                }
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new         
    IabHelper.OnIabPurchaseFinishedListener() {
        
        public void onIabPurchaseFinished(IabResult result,Purchase purchase) 
        {
            // A null purchase produces no call to the game at all, not even for a failed result.
            if (purchase != null) {
                Log.d(TAG, "onIabPurchaseFinished => " + purchase.getSku());
                if (result.isFailure()) {
                    Log.d(TAG, "onIabPurchaseFinished -> isFailure");
                    return;
                } else {
                    Log.d(TAG, "onIabPurchaseFinished -> success");
                    String signature = purchase.getSignature();
                    String data = purchase.getOriginalJson();
                    List params = new ArrayList<String>();
                    params.add(signature);
                    params.add(data);
                    // Sends a two-element JSON array [signature, originalJson] under code 20
                    // before consuming, so the game receives the data even if consumption then
                    // fails.
                    CalvetraGameGame.mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(20,new JSONArray(params).toString());

                    try {
                        // Consuming the purchase lets the same SKU be bought again.
                        mHelper.consumeAsync(purchase,mOnConsumeFinishedListener);
                    } catch (IabAsyncInProgressException e) {
                        Log.d(TAG, "BUY IAP ERROR");
                        Log.d(TAG, "exception", e);
                    }
                }
            }
        }
    };
    
    public void onDestroy () {
        if (mHelper != null)
            try {
                mHelper.dispose();
            } catch (IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        // Nulled even if dispose throws, so later purchase, list and activity-result calls return
        // early.
        mHelper = null;
    }
    
    public boolean onActivityResult (int requestCode,int resultCode, Intent data) {
        if (mHelper == null) return false;
        // Returns true only when the helper recognised and handled this result.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = 
    new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "mOnConsumeFinishedListener: " + result);
            if (result.isFailure()) {
                Log.d(TAG, "Error consuming");
                return;
            }
            // ITEM_SKU holds the SKU last passed to the purchase flow; a match only affects
            // logging.
            if (purchase.getSku().equals(ITEM_SKU)) {
                Log.d(TAG, "Successful consuming");
            }
        }
    };

    public void getListItem36207542CalvetraGame89352758 () {
        if (mHelper == null) return;
        try {
            // Refills the same five IDs when setup has not populated the list yet.
            if (SKU_ITEMS.size () == 0){
                SKU_ITEMS.add("seveigningame.and.golditem.pack1");
                SKU_ITEMS.add("seveigningame.and.golditem.pack2");
                SKU_ITEMS.add("seveigningame.and.golditem.pack3");
                SKU_ITEMS.add("seveigningame.and.golditem.pack4");
                SKU_ITEMS.add("seveigningame.and.golditem.pack5");
            }
            Log.d(TAG, "QUERY LIST IAP ITEMS");

            // true asks for SKU details, such as title and price, along with owned purchases.
            mHelper.queryInventoryAsync(true,SKU_ITEMS,mGotInventoryListener);
        } catch (IabAsyncInProgressException e) {
            Log.e(TAG, "QUERY LIST IAP ERROR");
            Log.e(TAG, "exception", e);
        }catch(Exception e){
            Log.e(TAG, "QUERY LIST IAP ERROR");
            Log.e(TAG, "exception", e);
        }
    }

    public IabHelper.QueryInventoryFinishedListener mGotInventoryListener= new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
            if (result.isSuccess() && mHelper != null) {
                List listProduct = new ArrayList<String>();
                List listPrice = new ArrayList<String>();

                Log.d(TAG,"Got iaps!");
                // SKUs without details are skipped, so positions in the lists that are sent can
                // differ from positions in SKU_ITEMS.
                for (int i = 0; i < SKU_ITEMS.size(); i++) {
                    final String sku = SKU_ITEMS.get(i).toString();

                    if (inventory.getSkuDetails(sku) != null) {
                        Log.d(TAG, "SKU = " + sku);
                        Log.d(TAG, "SKU " + sku + "= " + inventory.getSkuDetails(sku));
                        listProduct.add(inventory.getSkuDetails(sku).getTitle());
                        listPrice.add(inventory.getSkuDetails(sku).getPrice());
                    } else
                        Log.d(TAG, "SKU RETURNED NULL " + sku);
                }
                // When no SKU has details, nothing is sent, not even the failure code.
                if (listProduct.size() > 0){
                CalvetraGameGame.mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(6,new JSONArray(listProduct).toString());
                CalvetraGameGame.mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(7,new JSONArray(listPrice).toString());
                }

            }else { CalvetraGameGame.mainActivity36207542CalvetraGame89352758.nativeCall36207542CalvetraGame89352758(8,""); }

        }
    };
}
