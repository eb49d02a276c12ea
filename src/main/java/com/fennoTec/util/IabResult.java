package com.fennoTec.util;

/**
 * Result of an in-app billing operation: the billing response code (0 is OK) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; } // 0: BILLING_RESPONSE_RESULT_OK
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage() + " (response: " + mResponse + ")"; }
}
