/*
 * Drives SDKManager's static entry points the way Unity calls them, through the multi-channel
 * layer to DDianleChannel and DDianleSDK. Each test starts from TestSupport.resetSdk and a freshly
 * set-up BridgeActivity. It then reads the outcome from the messages that TestSupport.unity
 * records per callback name, from ShadowLog lines by tag, or from what Robolectric records about
 * popups, started activities, permissions and the process.
 */
package com.au.velratix.kr;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.rentetor.bridge.BridgeActivity;
import com.rentetor.bridge.SDKManager;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.utils.ReConnectActivity;
import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.sdk.DDianleChannel;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.util.ResourceUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** SDKManager as Unity calls it, through the multi-channel layer to DDianleChannel and DDianleSDK. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BridgeActivity> game;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        game = Robolectric.buildActivity(BridgeActivity.class).setup();
    }

    private static boolean logged(String tag, String msg) {
        // True only when some entry under the tag has exactly this message; partial matches do not
        // count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    private PopupWindow floatWindow() {
        // The popup most recently shown through the application; this is how the tests reach the
        // float window without holding a reference to it.
        return shadowOf(app).getLatestPopupWindow();
    }

    private void pressBack() {
        // Back handling fires on the up event only after a matching down event, so both are sent.
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theGameActivityInitsTheChannelNamedInTheSettings() {
        // Setting up BridgeActivity alone is enough to pick the channel, load app id 118 from the
        // config and initialize the Facebook SDK.
        assertTrue(MultiSdkFunction.getInstance() instanceof DDianleChannel);
        assertEquals("118", DDianleSDK.getInstance().getConfig().getAppId());
        assertTrue(logged("FacebookSdk", "sdkInitialize " + app.getPackageName()));
    }

    @Test
    public void logoutAfterALoginAnswersLogoutCallbackOnce() throws Exception {
        TestSupport.useStandInServer();
        // Puts a saved username, pwMD5, sign and userType in the "ddianle_sdk" preferences before
        // login("1") runs against the server set up just above.
        app.getSharedPreferences("ddianle_sdk", Context.MODE_PRIVATE).edit().putString("username", "ann")
                .putString("pwMD5", "tok").putString("sign", "s").putString("userType", "1").apply();
        SDKManager.login("1");
        // The login answer arrives asynchronously, so the main looper is advanced one second at a
        // time until a LoginCallback message exists.
        TestSupport.waitUntil("LoginCallback", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !TestSupport.unity("LoginCallback").isEmpty();
        });
        SDKManager.logout();
        // The second logout comes with no login in between and must add nothing, so exactly one
        // "success" is expected.
        SDKManager.logout();
        assertEquals(Collections.singletonList("success"), TestSupport.unity("LogoutCallback"));
    }

    @Test
    public void setUserInfoReachesTheChannel() {
        // Event 2 carries role JSON, and the channel logs roleId 77; event 4 carries text that is
        // not JSON, and the log shows roleId 0 instead of a failure.
        SDKManager.setUserInfo(2, "{\"serverId\":1,\"serverName\":\"s1\",\"roleId\":77,\"roleName\":\"r\","
                + "\"roleLevel\":3,\"roleSex\":\"1\",\"rolePower\":9,\"vipLevel\":1,\"mGems\":5,\"dgId\":0,"
                + "\"dgName\":\"\",\"partyRoleId\":0,\"partyRoleName\":\"\"}");
        SDKManager.setUserInfo(4, "extra");
        assertTrue(logged("DDianleChannel", "submitData event=2 roleId=77"));
        assertTrue(logged("DDianleChannel", "submitData event=4 roleId=0"));
    }

    @Test
    public void extFunctionShowsAndHidesTheFloatWindow() {
        SDKManager.login("1");
        SDKManager.extFunction("showFloatWindow");
        PopupWindow shown = floatWindow();
        assertTrue(shown.isShowing());
        SDKManager.extFunction("hideFloatWindow");
        assertFalse(shown.isShowing());
        SDKManager.extFunction("showFloatWindow");
        assertTrue(floatWindow().isShowing());
    }

    @Test
    public void destroyingTheGameActivityDismissesTheFloatWindow() {
        SDKManager.login("1");
        SDKManager.extFunction("showFloatWindow");
        // Walking the controller through pause, stop and destroy runs the activity's teardown,
        // which must leave the float window dismissed.
        game.pause().stop().destroy();
        assertFalse(floatWindow().isShowing());
    }

    @Test
    public void backKeyOpensTheExitScreen() {
        pressBack();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReConnectActivity.class.getName(), next.getComponent().getClassName());
        // Back only opens ReConnectActivity; the game activity keeps running.
        assertFalse(game.get().isFinishing());
    }

    @Test
    public void withoutTheActivityListenerBackKeyGoesToTheActivity() throws Exception {
        // Clears the private activityListener field by reflection; without it, back falls through
        // to the activity's default handling and finishes it.
        TestSupport.set(BridgeActivity.class, game.get(), "activityListener", null);
        pressBack();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void exitScreenYesLeavesTheGameCancelAndBackReturnToIt() {
        // Each button gets a new exit screen, because a click finishes it. Only yes kills the
        // process, and because it comes last, its kill record cannot reach the checks for cancel
        // and back.
        for (String id : new String[] {"unium_btn_cancle", "unium_iv_back", "unium_btn_yes"}) {
            ReConnectActivity exit = Robolectric.buildActivity(ReConnectActivity.class).setup().get();
            exit.findViewById(ResourceUtil.getId(exit, id)).performClick();
            assertTrue(id, exit.isFinishing());
            assertEquals(id, id.endsWith("yes"), ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test
    public void checkPermissionAnswersWhetherItIsGranted() {
        // Code 6 is CAMERA in U3DPermissionEnum. The first check runs before the grant and the
        // second after it, giving "false" then "true".
        SDKManager.checkPermission((short) 6);
        shadowOf(app).grantPermissions(CAMERA);
        SDKManager.checkPermission((short) 6);
        assertEquals(Arrays.asList("false", "true"), TestSupport.unity("checkPermissionCallBack"));
    }

    @Test
    public void getPermissionAnswersWhatTheUserChose() {
        SDKManager.getPermission((short) 6);
        ShadowActivity.PermissionsRequest asked = shadowOf(game.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA}, asked.requestedPermissions);
        // Result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so answering the same
        // request twice gives "true" then "false".
        game.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        game.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        assertEquals(Arrays.asList("true", "false"), TestSupport.unity("getPermissionCallBack"));
    }

    @Test
    public void deviceIdWithoutThePhonePermissionIsNoneInsteadOfACrash() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertNull(SDKUtils.getDeviceId(app));
    }

    @Test
    public void copyToClipboardPutsTheTextOnTheClipboard() {
        SDKManager.copyToClipboard("room 42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void commonReadsThisMachinesHardwareLineAndMaxFrequency() throws Exception {
        // Expected values come from the machine running the test: the first /proc/cpuinfo line
        // containing "hardware" in any letter case, or "" if there is none.
        String hardware = "";
        for (String line : Files.readAllLines(new File("/proc/cpuinfo").toPath())) {
            if (line.toLowerCase().contains("hardware")) {
                hardware = line;
                break;
            }
        }
        File max = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // Where the host has no readable cpufreq file, getMaxCpuFreq is expected to return
        // 1600000.
        int freq = max.canRead() ? Integer.parseInt(new String(Files.readAllBytes(max.toPath())).trim()) : 1600000;
        // Common has no package and is reached by reflection; both methods are static, hence the
        // null receiver.
        Class<?> common = Class.forName("Common");
        assertEquals(hardware, common.getMethod("GetCPU").invoke(null));
        assertEquals(freq, common.getMethod("getMaxCpuFreq").invoke(null));
    }
}
