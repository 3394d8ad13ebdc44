/*
 * Drives one in-app purchase through the Play Billing library. pay stores the activity, order and
 * callback, rebuilds the BillingClient and connects. A successful setup runs querySkuDetails,
 * which fills the shared SKU map on DDianleSDK only while that map is empty, then
 * queryCachedPurchases. A cached purchase of the ordered product is reported to the server instead
 * of starting a new purchase; otherwise launchBillingFlow opens the purchase screen. Purchases
 * from that screen reach purchasesUpdatedListener and then purchasedSuccToServer, and only a
 * server result of 0 leads to consuming the purchase and calling the PayTdCallback. Every listener
 * reads the singleton's current fields, so a new pay call changes the order and activity that
 * pending callbacks see.
 */
package com.rentetor.sdk.thrid.google;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.mgr.PayMgr;
import com.rentetor.sdk.util.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import rx.Subscriber;

public class GooglePay {
    /**
     * The shared instance; the fields below hold the state of the latest pay call.
     */
    private static GooglePay mInstance;
    private OrderInfo mOrder;
    private Activity mAct;
    private BillingClient mBillingClient;
    private PayTdCallback mCallback;
    private final static String TAG = "GooglePay";

    private GooglePay() {
    }

    /**
     * Creates the instance on first use under the class lock and returns the same object
     * afterwards.
     */
    public static GooglePay getInstance() {
        if (mInstance == null) {
            synchronized (GooglePay.class) {
                if (mInstance == null)
                    mInstance = new GooglePay();
            }
        }

        return mInstance;
    }

    public void pay(Activity act, OrderInfo order, PayTdCallback callback) {
        mAct = act;
        mOrder = order;
        mCallback = callback;

        // The old client's connection is ended before a new client replaces it. The new client is
        // registered with purchasesUpdatedListener, so purchase results come back to this
        // instance.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mBillingClient = BillingClient.newBuilder(act).setListener(purchasesUpdatedListener).build();
        Log.e(TAG, "startConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only an OK setup continues to the SKU query; any other code just shows a toast,
                // and the flow stops without calling the callback.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Log.e(TAG, "startConnection success");
                    querySkuDetails();
                } else {
                    Toast.makeText(act, "start Google Connection fail", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only shows a toast; no reconnect is tried here.
                Toast.makeText(act, "Googleon BillingServiceDisconnected", Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void querySkuDetails() {
        // The map on DDianleSDK works as a process-wide cache: once it is non-empty, later pay
        // calls skip the query and go straight to the cached purchases.
        if (DDianleSDK.getInstance().mSkuDetailMap == null || DDianleSDK.getInstance().mSkuDetailMap.size() == 0) {
            final Map<String, String> skuDetailMap = new HashMap<>();;
            Log.e(TAG, "google querySkuDetails");
            List<String> skuList = new ArrayList<>();
            // Values of googleSGMYPayMap are the Play product ids that are queried. Keys are the
            // SDK product ids under which the results are stored.
            for (String key : Constant.googleSGMYPayMap.keySet()) {
                skuList.add(Constant.googleSGMYPayMap.get(key));
            }

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            Log.e(TAG, "this.order.getCpOrderId()" + mOrder.getCpOrderId());
            mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    Log.e(TAG, "onSkuDetailsResponse,responseCode-->" + responseCode);
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                        Log.e(TAG, "onSkuDetailsResponse,update Sku details success");
                        for (SkuDetails s : skuDetailsList) {
                            Log.e(TAG, "Get Google SkuList: " + s.toString());
                            for (String key : Constant.googleSGMYPayMap.keySet()) {
                                // A SKU matches when its quoted id appears in the SkuDetails text;
                                // for id coin_1 the text must contain "coin_1" with the quotes.
                                // The text from the first "{" onward is stored, and
                                // launchBillingFlow later passes it back to new SkuDetails.
                                String quotedSku = "\"" + Constant.googleSGMYPayMap.get(key) + "\"";
                                if ((s.toString()).contains(quotedSku)) {
                                    String response = s.toString();
                                    int i = response.indexOf("{");
                                    response = response.substring(i, response.length());
                                    skuDetailMap.put(key, response);
                                }
                            }
                        }

                        // The whole map is replaced after the loop, so a product with no returned
                        // SKU is absent and is not looked up again while the map stays non-empty.
                        DDianleSDK.getInstance().mSkuDetailMap = skuDetailMap;
                        Log.e(TAG, DDianleSDK.getInstance().mSkuDetailMap.size() + ":  赋值后的map");
                        // Cached purchases are checked only after the map is ready, because
                        // launchBillingFlow reads it.
                        queryCachedPurchases();
                    } else {
                        Toast.makeText(mAct, "query Google SkuDetails fail", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Log.e(TAG, "didnt google querySkuDetails");
            queryCachedPurchases();
        }
    }

    //查询已购买的商品
    public void queryCachedPurchases() {
        Log.e(TAG, "queryCachedPurchases");
            // A synchronous query of the in-app purchases the account currently owns.
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

            if (purchasesResult != null) {
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                    if (purchaseList != null && purchaseList.size() != 0) {
                        boolean owned = false;
                        for (Purchase purchase : purchaseList) {
                            Log.e(TAG, "PurchasesResult-->" + purchase.toString());
                            String comumerPid = purchase.getSku();
                            // A cached purchase of the ordered product is reported rather than
                            // bought again. Any other owned product only triggers a toast, whose
                            // text is formatted with that product's amount from
                            // googleSGMYAmountMap.
                            if (comumerPid.equals(mOrder.getGoogleProductId())) {
                                purchasedSuccToServer(purchase);
                                owned = true;
                            } else {
                                String tip = LanguageBean.getLanguage("google_lost_tip");
                                tip = String.format(tip, Constant.googleSGMYAmountMap.get(comumerPid));
                                Toast.makeText(mAct, tip, Toast.LENGTH_LONG).show();
                            }
                        }
                        // For example, with owned purchases [A, B] and an order for B, B is
                        // reported, a toast names A, and no new purchase starts.
                        if (!owned) {
                            launchBillingFlow();
                        }
                    } else {
                        Log.e(TAG, "Purchase.PurchasesResult getPurchasesList is null1");
                        launchBillingFlow();
                    }
                } else {
                    Log.e(TAG, "queryCachedPurchases fail,responseCode is" + purchasesResult.getResponseCode());
                    Toast.makeText(mAct, "query Google Cached Purchases fail", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e(TAG, "Purchase.PurchasesResult purchasesResult is null2");
                // A null result is treated like an empty list, so the purchase goes ahead.
                launchBillingFlow();
            }
    }

    private void launchBillingFlow() {
        try {
            // The JSON is looked up by the SDK product id, not the Play id. A JSONException is
            // only printed, so the flow ends without a toast or a callback.
            String json = DDianleSDK.getInstance().mSkuDetailMap.get(mOrder.getProductId());
            SkuDetails skd = new SkuDetails(json);

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skd)
                    .build();
            // The return code is only logged; the outcome of the purchase arrives through
            // purchasesUpdatedListener.
            int responseCode = mBillingClient.launchBillingFlow(mAct, flowParams);
            Log.e(TAG, "launchBillingFlow-->responseCode-->" + responseCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //構建購買返回監聽
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            Log.e(TAG, "onPurchasesUpdated,responseCode-->" + responseCode);
            if (responseCode == BillingClient.BillingResponse.OK) {
                // Each purchase in the update is reported separately through its own server call.
                for (Purchase purchase : purchases) {
                    Log.e(TAG, purchase.toString());
                    purchasedSuccToServer(purchase);
                }
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                String cancel = LanguageBean.getLanguage("user_cancel");
                Toast.makeText(mAct, cancel, Toast.LENGTH_SHORT).show();
            } else {
                String payFail = LanguageBean.getLanguage("usersys_pay_fail");
                Toast.makeText(mAct, payFail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    //購買成功後上報至服務器
    private void purchasedSuccToServer(final Purchase purchase) {
        // onError and onNext hide this dialog; onCompleted does nothing.
        LoadingDialog.show(mAct);

        // PayMgr sends the purchase and the order to the server, and its answer arrives in this
        // Subscriber.
        PayMgr.getInstance().pay(mAct, purchase, mOrder, new Subscriber<PayModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "purchasedSuccToServer-->error-->" + e.getMessage());
                String error = LanguageBean.getLanguage("network_error");
                Toast.makeText(mAct, error, Toast.LENGTH_SHORT).show();
                LoadingDialog.hideLoading();
            }

            @Override
            public void onNext(PayModel payModel) {
                LoadingDialog.hideLoading();
                Log.e(TAG, payModel.toString());
                // A non-zero result leaves the purchase unconsumed. A later pay for the same
                // product then finds it in queryCachedPurchases and reports it again.
                if (payModel.getResult() == 0) {
                    //comsume order need to verify server issuing succ
                    comsumePurchase(purchase);

                    // The currency is fixed to USD and the amount comes from the order. The
                    // callback fires right after consumeAsync is requested, without waiting for
                    // its result.
                    mCallback.payTdCall(purchase.getOrderId(), mOrder.getProductId(),
                            mOrder.getAmount(), "USD", mOrder.getProductName(),
                            "GooglePay", purchase.getOriginalJson());
                } else {
                    Toast.makeText(mAct, payModel.getMessage(), Toast.LENGTH_SHORT).show();
                    LoadingDialog.hideLoading();
                }
            }
        });
    }

    private void comsumePurchase(Purchase purchase) {
        // Consumption is identified by the purchase token, and the result goes to
        // consumeResponseListener.
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), consumeResponseListener);
    }

    //消耗品消耗后的回调
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
            // The success toast appears only after consumption succeeds. A failure shows the
            // pay-fail text, even though the callback has already fired.
            if (responseCode == BillingClient.BillingResponse.OK) {
                String succ = LanguageBean.getLanguage("usersys_pay_succ");
                Toast.makeText(mAct, succ, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onConsumeResponse-->purchaseToken:" + purchaseToken);
            } else {
                Log.e(TAG, "onConsumeResponse-->responseCode:" + responseCode);
                String payFile = LanguageBean.getLanguage("usersys_pay_fail");
                Toast.makeText(mAct, payFile, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
