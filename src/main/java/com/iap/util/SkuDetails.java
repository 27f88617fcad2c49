/*
 * Parses one entry of the store's DETAILS_LIST: a missing productId throws JSONException, while
 * title and price are read with optString and may be absent; toString shows the raw JSON.
 */
package com.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the store describes them in JSON. */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        // The key under which Inventory files these details.
        mSku = o.getString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
