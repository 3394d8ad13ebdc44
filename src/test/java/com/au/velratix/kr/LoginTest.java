/*
 * Drives the SDK's login flows on Robolectric. A game-side call opens UserSystemActivity, and the
 * test plays the page's part by calling the WebView's DDianle bridge directly. Results are read
 * from the messages recorded for Unity, from toasts and from the activities started. Each test
 * starts from a reset SDK and an initialized MainActivity. The helpers chain together: loginPage
 * opens the page, js delivers the page's answer, and loginCallback idles the main looper until the
 * expected callback is there. The tests cover account, guest, Facebook and Google logins, the
 * float window menu, logout and malformed answers.
 */
package com.au.velratix.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.rentetor.bridge.SDKManager;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.page.BaseWebViewActivity;
import com.rentetor.sdk.page.EmptyGgActivity;
import com.rentetor.sdk.page.UserSystemActivity;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.StringUtil;
import com.velratix.happy.MainActivity;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Created again in each setUp; it is the context for the device id and the shared preferences.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        TestSupport.useStandInServer();
        main = TestSupport.initedMainActivity();
    }

    private static Intent next() {
        // Pops one queued start from the application's shadow, so each call consumes that intent;
        // it returns null when nothing is pending.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ActivityController<UserSystemActivity> page(Intent intent) {
        assertEquals(UserSystemActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric's WebView does not run page loads, so the URL is checked and onPageFinished
        // is called by hand; otherwise whatever the activity does once the page is loaded would
        // never happen.
        ActivityController<UserSystemActivity> page = Robolectric.buildActivity(UserSystemActivity.class, intent).setup();
        WebView web = web(page.get());
        assertEquals("file:///android_asset/ddlUserManager.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    /** Unity's login when nothing is saved: the login page opens. */
    private UserSystemActivity loginPage() throws Exception {
        SDKManager.login("1");
        Intent[] intent = new Intent[1];
        // waitUntil polls, and the lambda keeps the intent it popped in the one-element array,
        // because calling next() again would pop the start after it.
        TestSupport.waitUntil("the login page", () -> (intent[0] = next()) != null);
        return page(intent[0]).get();
    }

    private static WebView web(Activity page) {
        // The WebView is the first child of the content frame.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the page itself does: DDianle.call(method, [args]). */
    private static void js(Activity page, String method, String... args) {
        Object bridge = shadowOf(web(page)).getJavascriptInterface("DDianle");
        ((BaseWebViewActivity.JSBridge) bridge).call(method, new JSONArray(Arrays.asList(args)).toString());
        // Runs whatever the bridge posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's own call to the account server, URL-encoded as it hands it to loginCallBack. */
    private static String server(String path, String json) throws Exception {
        Request request = new Request.Builder().url("https://backend.example/api/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // URL-encodes the body the way the page hands it over; for example, {"a":1} becomes
        // %7B%22a%22%3A1%7D.
        return URLEncoder.encode(new OkHttpClient().newCall(request).execute().body().string(), "utf-8");
    }

    /** Idles through the welcome bar's animations until Unity got the n-th LoginCallback; returns it. */
    private static JSONObject loginCallback(int n) throws Exception {
        TestSupport.waitUntil("LoginCallback " + n, () -> {
            // Each poll advances the clock by one second, so the welcome bar's delayed animations
            // can finish before the count is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return TestSupport.unity("LoginCallback").size() >= n;
        });
        // n counts from 1, so the n-th callback is at index n - 1.
        JSONObject result = new JSONObject(TestSupport.unity("LoginCallback").get(n - 1));
        // Every callback this returns must report success; any other result fails the test here.
        assertEquals("success", result.getString("result"));
        return result;
    }

    private JSONObject accountLogin() throws Exception {
        js(loginPage(), "loginCallBack", server("Login", "{\"UserName\":\"ann\",\"Password\":\"pw\"}"));
        return loginCallback(1);
    }

    /** Opens the float window's menu and clicks item i. */
    private static void menuItem(int i) {
        LogicUtil.manager.showMenuBar();
        // Takes the latest popup to be the menu bar that showMenuBar just opened.
        ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        bar.getChildAt(i).performClick();
    }

    private static String menuText(int i) {
        LogicUtil.manager.showMenuBar();
        ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each menu item is a ViewGroup whose second child is the TextView holding its label.
        return ((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1)).getText().toString();
    }

    @Test
    public void accountLoginOnThePageThenTheNextLoginIsAutomatic() throws Exception {
        String uid = accountLogin().getString("uid");
        assertEquals("ann", DDianleSDK.getInstance().getUserInfo().getUserName());
        // Drops any start left over from the first login, so the assertNull below sees only what
        // the second login starts.
        next();
        SDKManager.login("1");
        // The second login must report the same uid without opening the page, because the saved
        // account is used.
        assertEquals(uid, loginCallback(2).getString("uid"));
        assertNull(next());
    }

    @Test
    public void guestLoginIsType50AndTheFloatWindowOffersBinding() throws Exception {
        // Uses the same device id the SDK derives from this context in the guest request.
        String id = StringUtil.getDeviceId(main);
        js(loginPage(), "loginCallBack", server("Guest/GuestLogin", "{\"DeviceId\":\"" + id + "\"}"));
        assertEquals("50", loginCallback(1).getString("userType"));
        assertEquals("50", DDianleSDK.getInstance().getUserInfo().getUserType());
        // A type 50 user sees binding as the first menu entry.
        assertEquals(LanguageBean.getLanguage("usersys_bind"), menuText(0));
        menuItem(0);
        Intent bind = next();
        assertTrue(bind.getBooleanExtra("showBindAccount", false));
        // The bind extra makes the opened page evaluate showBindAccount( in its JavaScript.
        assertTrue(shadowOf(web(page(bind).get())).getLastEvaluatedJavascript().startsWith("showBindAccount("));
    }

    @Test
    public void facebookLoginNeedsTheSignedInAccount() throws Exception {
        UserSystemActivity page = loginPage();
        js(page, "ThirdFacebookLogin");
        // Without a current access token, the call only shows the auth failure toast and reports
        // nothing to Unity.
        assertEquals(LanguageBean.getLanguage("usersys_auth_fail"), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.unity("LoginCallback").isEmpty());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-42"));
        js(page, "ThirdFacebookLogin");
        // Once a token is set, the same call logs in as type 4 and finishes the page.
        assertEquals("4", loginCallback(1).getString("userType"));
        assertTrue(page.isFinishing());
    }

    /** The page's Google button, then ann@gmail.com picked: the EmptyGgActivity the page started for its result. */
    private static ActivityController<EmptyGgActivity> googleAccountPicked(UserSystemActivity page) {
        js(page, "ThirdGoogleLogin");
        // The Google button starts EmptyGgActivity for a result rather than with a plain start.
        Intent forGg = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(EmptyGgActivity.class.getName(), forGg.getComponent().getClassName());
        ActivityController<EmptyGgActivity> gg = Robolectric.buildActivity(EmptyGgActivity.class, forGg).setup();
        Intent picker = shadowOf(gg.get()).getNextStartedActivityForResult().intent;
        shadowOf(gg.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@gmail.com"));
        return gg;
    }

    /** Once EmptyGgActivity finishes, the page gets the result it finished with. */
    private static void googleResultToPage(UserSystemActivity page, ActivityController<EmptyGgActivity> gg)
            throws Exception {
        // Waits until EmptyGgActivity finishes, then gives the page its result code and result
        // intent as the answer to the page's request.
        TestSupport.waitUntil("the Google token", gg.get()::isFinishing);
        shadowOf(page).receiveResult(gg.getIntent(), shadowOf(gg.get()).getResultCode(),
                shadowOf(gg.get()).getResultIntent());
    }

    @Test
    public void googleLoginWithThePickedAccount() throws Exception {
        UserSystemActivity page = loginPage();
        googleResultToPage(page, googleAccountPicked(page));
        JSONObject result = loginCallback(1);
        assertEquals("5", result.getString("userType"));
        assertEquals("ann@gmail.com", result.getString("userName"));
    }

    @Test
    public void googleAccountThatMustFirstAllowTheAppFailsWhenDeclinedAndLogsInOnceAllowed() throws Exception {
        UserSystemActivity page = loginPage();
        // The first round declines consent and the second accepts. The account goes into
        // askConsent before each round, so each round reaches the consent screen that the wait
        // below looks for.
        for (int answer : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            GoogleAuthUtil.askConsent.add("ann@gmail.com");
            ActivityController<EmptyGgActivity> gg = googleAccountPicked(page);
            ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
            // Recognizes the consent screen by its action; starts popped during polling that do
            // not match are passed over.
            TestSupport.waitUntil("the consent screen",
                    () -> (consent[0] = shadowOf(gg.get()).getNextStartedActivityForResult()) != null
                            && "com.google.android.gms.auth.CONSENT".equals(consent[0].intent.getAction()));
            shadowOf(gg.get()).receiveResult(consent[0].intent, answer, new Intent());
            googleResultToPage(page, gg);
        }
        // The declined round showed the auth failure toast. Only the accepted round reports a
        // login, so exactly one callback is recorded.
        assertTrue(ShadowToast.showedToast(LanguageBean.getLanguage("usersys_auth_fail")));
        assertEquals("ann@gmail.com", loginCallback(1).getString("userName"));
        assertEquals(1, TestSupport.unity("LoginCallback").size());
    }

    @Test
    public void floatWindowAndWelcomeBar() throws Exception {
        accountLogin();
        // Clears the start that the login queued, so page(next()) below receives the user centre.
        next();
        // Item 1 hides the float window; showFloatWindow brings it back before item 0 opens the
        // user centre.
        menuItem(1);
        assertEquals(LanguageBean.getLanguage("usersys_hide_toast"), ShadowToast.getTextOfLatestToast());
        assertTrue(FloatWindowManager.isHide);
        SDKManager.extFunction("showFloatWindow");
        menuItem(0);
        UserSystemActivity centre = page(next()).get();
        assertTrue(shadowOf(web(centre)).getLastEvaluatedJavascript().startsWith("showUserCenter("));
        js(centre, "logout");
        // Logout empties the saved username and reports success to Unity exactly once.
        assertEquals("", SharedPreferencesUtil.getValue(main, "username", ""));
        assertEquals("[success]", TestSupport.unity("LogoutCallback").toString());
        // The button is found by its label in the main activity's view tree.
        switchAccountButton(main.getWindow().getDecorView()).performClick();
        // The page opened by the switch-account button lacks the showUserInfo extra, which
        // separates it from the user centre.
        assertFalse(page(next()).get().getIntent().getBooleanExtra("showUserInfo", false));
    }

    private static View switchAccountButton(View v) {
        // Depth-first search for the first TextView whose text equals the switch-account label; it
        // returns null when there is none.
        if (v instanceof TextView && LanguageBean.getLanguage("usersys_switch_account")
                .equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = switchAccountButton(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void garbledPageAnswerOrServerAnswerWithoutUidReopenTheLoginPage() throws Exception {
        // %7Bgarbled decodes to {garbled, which is not valid JSON.
        js(loginPage(), "loginCallBack", "%7Bgarbled");
        assertEquals(LanguageBean.getLanguage("usersys_json_error"), ShadowToast.getTextOfLatestToast());
        // After the JSON error toast, the login page opens again.
        page(next());
        // With only a username and a userType saved, loginPage still asserts that the page opens,
        // and no callback or user info results.
        SharedPreferencesUtil.saveValue(main, "username", "ann");
        SharedPreferencesUtil.saveValue(main, "userType", "1");
        loginPage();
        assertTrue(TestSupport.unity("LoginCallback").isEmpty());
        assertNull(DDianleSDK.getInstance().getUserInfo());
    }
}
