// Stand-in for the Play billing library v5 (not served; the Play Store is not here). See BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from its JSON: purchaseState (1 purchased), acknowledged, purchaseToken and
 * obfuscatedAccountId.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() { return json.optInt("purchaseState"); }
    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    public AccountIdentifiers getAccountIdentifiers() {
        String id = json.optString("obfuscatedAccountId", null);
        return id == null ? null : new AccountIdentifiers(id);
    }

    @Override
    public String toString() { return "Purchase. Json: " + originalJson; }
}
