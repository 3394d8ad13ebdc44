// Stand-in for Google Play Billing's BillingClientStateListener: told when the connection is up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
