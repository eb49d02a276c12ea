/*
 * Wraps one in-app purchase. The constructor keeps the item type, raw JSON and signature exactly
 * as given and takes only developerPayload out of the JSON, and the getters hand those fields back
 * unchanged.
 */
package com.fennoTec.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the Play Store reports it: its JSON, the signature and the item type.
 */
public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSignature;
    String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // optString gives an empty string when developerPayload is absent, while malformed JSON
        // throws JSONException out of the constructor, so no half-built Purchase is returned.
        mDeveloperPayload = new JSONObject(jsonPurchaseInfo).optString("developerPayload");
    }

    public String getItemType() { return mItemType; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    public String getDeveloperPayload() { return mDeveloperPayload; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
