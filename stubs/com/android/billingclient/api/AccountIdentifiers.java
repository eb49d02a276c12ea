// Stand-in for the Play billing library v5 (not served; the Play Store is not here). See BillingClient.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() { return obfuscatedAccountId; }
}
