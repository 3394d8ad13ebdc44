/*
 * Tests the main activity's pay button against the billing client's purchase store and a
 * MockWebServer that fronts the bill server. own places purchases, and pay clicks the button and
 * idles the main looper. Results are read from toasts, the proxy's recorded requests, the
 * PayCallback messages for Unity and the purchases still owned. tearDown consumes leftover
 * purchases and removes the GEMS60 amount, so the next test does not start with them.
 */
package com.au.velratix.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.rentetor.bridge.SDKManager;
import com.rentetor.sdk.constants.Constant;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Only the tests that need it put an amount for GEMS60 into googleSGMYAmountMap.
     */
    private static final String GEMS30 = "com.au.velratix.kr.gems30";
    private static final String GEMS60 = "com.au.velratix.kr.gems60";
    @Rule
    public final MockWebServer proxy = TestSupport.tlsFront();
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        TestSupport.proxyTo(proxy.getPort());
        main = TestSupport.initedMainActivity();
    }

    @After
    public void tearDown() throws Exception {
        for (Purchase p : owned()) {
            // Consumption runs asynchronously, and its result is ignored.
            client().consumeAsync(p.getPurchaseToken(), (code, token) -> { });
        }
        Constant.googleSGMYAmountMap.remove(GEMS60);
    }

    private static BillingClient client() {
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
    }

    private static List<Purchase> owned() {
        return client().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    private static void own(String sku, String token) throws Exception {
        // orderId is derived from the token, so t30 gives GPA.t30, which the success test expects
        // back.
        BillingClient.handPurchase(new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("orderId", "GPA." + token).put("packageName", "com.au.velratix.kr")
                .put("purchaseTime", 1700000000000L).toString(), "sig"));
    }

    private void pay() {
        main.findViewById(R.id.pay).performClick();
        // Runs the click's main-looper work, such as toasts, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidShowsPayFailAndSendsNothing() {
        pay();
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        // With nothing owned, the bill server gets no request at all.
        assertEquals(0, proxy.getRequestCount());
        assertTrue(TestSupport.unity("PayCallback").isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        TestSupport.useStandInServer();
        own(GEMS30, "t30");
        pay();
        TestSupport.waitUntil("PayCallback", () -> !TestSupport.unity("PayCallback").isEmpty());
        JSONObject paid = new JSONObject(TestSupport.unity("PayCallback").get(0));
        assertEquals("success", paid.getString("result"));
        assertEquals("GPA.t30", paid.getString("orderId"));
        // The callback reports the game's product id 1001, not the store SKU.
        assertEquals("1001", paid.getString("productId"));
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        // A verified purchase is consumed, so nothing is left owned.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void refusedPurchaseShowsServerMessageAndStaysOwned() throws Exception {
        // Result 2 is a refusal: its message becomes the toast, and the purchase is not consumed.
        proxy.enqueue(new MockResponse().setBody("{\"result\":2,\"message\":\"order refused\"}"));
        own(GEMS30, "t30");
        pay();
        TestSupport.waitUntil("the refusal", () -> ShadowToast.showedToast("order refused"));
        assertEquals(1, owned().size());
        assertTrue(TestSupport.unity("PayCallback").isEmpty());
    }

    @Test
    public void unreachableBillServerShowsNetworkErrorAndKeepsThePurchase() throws Exception {
        // Shut down before paying, so the bill request cannot connect.
        proxy.shutdown();
        own(GEMS30, "t30");
        pay();
        TestSupport.waitUntil("the network error", () -> ShadowToast.showedToast("Network error, please try again"));
        assertEquals(1, owned().size());
    }

    @Test
    public void billServerRejectsTheSentFormWhenAnyFieldChanges() throws Exception {
        proxy.enqueue(new MockResponse().setBody("{\"result\":2,\"message\":\"recorded\"}"));
        own(GEMS30, "t30");
        pay();
        // The first recorded request is the CONNECT to payments.example:8886, and the second is
        // the form posted through it.
        assertEquals("CONNECT payments.example:8886 HTTP/1.1", proxy.takeRequest().getRequestLine());
        RecordedRequest sent = proxy.takeRequest();
        assertEquals("POST / HTTP/1.1", sent.getRequestLine());
        assertEquals("payments.example:8886", TestSupport.host(sent));
        String form = sent.getBody().readUtf8();
        // After TestSupport.useStandInServer, bill() posts straight to the bill server, and the
        // unchanged form must get result 0.
        TestSupport.useStandInServer();
        assertEquals(0, bill(form));
        String[] fields = form.split("&");
        for (String field : fields) {
            // Appends x to each field except the signature, turning a=b into a=bx. The server must
            // answer 1 each time, which shows every field is covered by the signature; the
            // assertion message names the failing field.
            if (!field.startsWith("signature=")) {
                assertEquals(field, 1, bill(form.replace(field, field + "x")));
            }
        }
    }

    private static int bill(String form) throws Exception {
        RequestBody body = RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form);
        Request request = new Request.Builder().url("https://payments.example:8886/").post(body).build();
        // Returns the integer result field of the server's JSON answer.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getInt("result");
    }

    @Test
    public void payParametersThatDoNotParseStartNoPayment() {
        // "many" is not a number, so the call must start nothing, and no toast appears.
        SDKManager.pay("{\"productId\":\"1001\",\"GemsCount\":\"many\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void purchaseOwnedForThisProductIsDeliveredWithoutStartingAnother() throws Exception {
        TestSupport.useStandInServer();
        // With an amount for GEMS60 recorded, the owned t60 purchase counts as an order not yet
        // delivered.
        Constant.googleSGMYAmountMap.put(GEMS60, "1.99");
        own(GEMS60, "t60");
        own(GEMS30, "t30");
        pay();
        TestSupport.waitUntil("PayCallback", () -> !TestSupport.unity("PayCallback").isEmpty());
        // No GooglePay log line may start with launchBillingFlow, because the owned purchase is
        // delivered and no new flow starts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GooglePay")) {
            assertFalse(item.msg, item.msg.startsWith("launchBillingFlow"));
        }
    }

    @Test
    public void purchaseOwnedForAnotherProductIsAnnouncedThenThePurchaseFlowRuns() throws Exception {
        Constant.googleSGMYAmountMap.put(GEMS60, "1.99");
        own(GEMS60, "t60");
        pay();
        // The announcement names the amount put into googleSGMYAmountMap, 1.99.
        assertTrue(ShadowToast.showedToast("An order of 1.99 has not been delivered yet, delivering it now"));
        // The flow for the clicked product then runs and fails because nothing is owned for it; no
        // bill request is sent.
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, proxy.getRequestCount());
    }
}
