/*
 * Robolectric tests that start the game activity as the app does and check the channel adapter
 * from the outside. Each test gets a freshly set-up YswPlayerActivity, so the static agent and the
 * notifiers registered on the QuickSDK singleton belong to that test's activity. Calls into the
 * SDK appear as log lines under the QuickSDK tag. Messages to the game appear under the Unity tag
 * in the form object.method(argument), and the adapter's own log uses Ysw. The helpers filter
 * these lines by tag and prefix, and dialogs are driven through their buttons.
 */
package com.almeza.channelsdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.almeza.channel.ChannelAgent;
import com.almeza.channel.ConfigHelper;
import com.almeza.unity.YswPlayerActivity;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** Drives the adapter through the game activity, as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainAgentTest {

    /**
     * A role as the game's scripts pass it, read by pay and the role reports. The later tests show
     * that leaving out a field or giving a fractional Ratio makes the call send nothing.
     */
    private static final String ROLE = "{\"RoleID\":\"r1\",\"RoleName\":\"Li\",\"RoleLevel\":\"3\",\"ZoneID\":\"z1\","
            + "\"ZoneName\":\"Zone1\",\"GuildName\":\"g\",\"Diamond\":\"5\",\"VIP\":\"1\",\"CreateTime\":\"1700000000\","
            + "\"ProductName\":\"p\",\"ProductDesc\":\"d\",\"Ratio\":\"10\"}";
    /**
     * The order is the one the activity requests in, and grantPermissions answers in that same
     * order.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};

    private ActivityController<YswPlayerActivity> game;
    private ChannelAgent agent;

    /**
     * setup() runs create, start and resume, so every test begins after the agent has initialized
     * and asked for permissions. The agent is read only afterwards because onCreate replaces the
     * static one.
     */
    @Before
    public void startGame() {
        game = Robolectric.buildActivity(YswPlayerActivity.class).setup();
        agent = YswPlayerActivity.getAgent();
    }

    /**
     * Returns one tag's messages in the order they were logged; tests read positions in it, such
     * as the login event ahead of the logout one.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> logsStarting(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (String message : logs(tag)) {
            if (message.startsWith(prefix)) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Answers request code 1, the code the activity asks with, granting only the first permission;
     * that is already enough to reach the overlay check. Returns the newest dialog, or null if
     * none was built.
     */
    private AlertDialog grantPermissions() {
        game.get().onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A button click dismisses its dialog through a posted message, so the main looper is idled
     * before isShowing is checked.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsWhiteSplashThenOpensGameAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The splash's only view fills the content frame and takes its colour from
        // getBackgroundColor().
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        // The splash stops from a delayed callback; five seconds of looper time covers that delay,
        // after which the game activity has been started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(YswPlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Setup alone must ask for both permissions with request code 1, set landscape, init the SDK
     * and log success. No dialog appears until the permission answer arrives.
     */
    @Test
    public void gameStartRequestsPermissionsSetsLandscapeAndInits() {
        ShadowActivity.PermissionsRequest request = shadowOf(game.get()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertTrue(logs("QuickSDK").containsAll(Arrays.asList("setIsLandScape true", "init YOUR_PRODUCT_CODE")));
        assertTrue(logs("Ysw").contains("初始化成功"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gameStartWithPermissionsGoesStraightToOverlayCheck() {
        // With the permissions granted on the application beforehand, the new activity skips the
        // request and shows the overlay dialog at once. Building it also replaces the static
        // agent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity second = Robolectric.buildActivity(YswPlayerActivity.class).setup().get();
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertEquals("权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void firstPermissionGrantedRunsOverlayCheck() {
        // Another request's answer, or an interrupted one with no results, decides nothing.
        game.get().onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        game.get().onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog dialog = grantPermissions();
        assertTrue(dialog.isShowing());
        assertEquals("权限", shadowOf(dialog).getTitle());
    }

    /**
     * The overlay dialog's positive button opens the system overlay settings for this package with
     * request code 100. On return the agent checks again and asks once more while drawing overlays
     * is still not allowed.
     */
    @Test
    public void overlaySettingsOpenForResultAndAreCheckedOnReturn() {
        Activity activity = game.get();
        AlertDialog dialog = grantPermissions();
        // Drops activity starts recorded before the click, so the next start read is the settings
        // screen.
        shadowOf(activity).clearNextStartedActivities();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:com.almeza.channelsdk", settings.intent.getDataString());
        assertEquals(100, settings.requestCode);
        assertFalse(dialog.isShowing());

        // Robolectric allows no overlays by default, so this return leads to a new dialog rather
        // than the old one shown again.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        click(again, AlertDialog.BUTTON_POSITIVE);
        // Allowed before the result is delivered, so the check on return passes and no further
        // dialog is built; the newest dialog stays the dismissed one.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(again.isShowing());
    }

    /**
     * The adapter takes these values from channel.properties through ConfigHelper; the agent ID is
     * expected to be empty.
     */
    @Test
    public void channelInfoComesFromSettings() {
        assertEquals("quicksdk", agent.getChannelID());
        assertEquals("", agent.getAgentID());
        assertEquals("http://localhost:8080/channel/init", agent.getInitUrl());
    }

    /**
     * Only the exact lower-case value true turns debug logging on: TRUE does not, and neither does
     * a missing key.
     */
    @Test
    public void debugLoggingOnlyOnExactlyTrue() {
        // ConfigHelper's cached Properties is edited in place, so each initialize() reads the new
        // value without reloading the file.
        Properties config = ReflectionHelpers.getStaticField(ConfigHelper.class, "config");
        try {
            // is_debug is static and outlives a test, so it is reset before the checks.
            MainAgent.is_debug = false;
            config.setProperty("channel_sdk_debug", "TRUE");
            agent.initialize();
            config.remove("channel_sdk_debug");
            agent.initialize();
            ((MainAgent) agent).logs("hidden");
            assertFalse(MainAgent.is_debug);
            assertFalse(logs("Ysw").contains("hidden"));

            config.setProperty("channel_sdk_debug", "true");
            agent.initialize();
            ((MainAgent) agent).logs("shown");
            assertTrue(logs("Ysw").contains("shown"));
        } finally {
            // Clearing the cache makes the next lookup in a later test load channel.properties
            // again, undoing the edits above.
            ReflectionHelpers.setStaticField(ConfigHelper.class, "config", null);
        }
    }

    @Test
    public void loginSendsUidTokenAndChannelToGame() throws Exception {
        agent.login("x");
        List<String> events = logs("Unity");
        assertEquals(1, events.size());
        String event = events.get(0);
        assertTrue(event.startsWith("ChannelAgent.OnLogin("));
        // The Unity line is ChannelAgent.OnLogin(json), so the JSON lies between the first '(' and
        // the final ')'.
        JSONObject login = new JSONObject(event.substring(event.indexOf('(') + 1, event.length() - 1));
        // The uid must be the one the SDK logged for this login, so it passes through unchanged.
        assertEquals("login " + login.getString("uid"), logsStarting("QuickSDK", "login").get(0));
        assertFalse(login.getString("token").isEmpty());
        // Channel 1 is what the stubbed Extend.getChannelType() returns.
        assertEquals(1, login.getInt("channel"));
    }

    @Test
    public void nullUserSendsNoEvent() {
        // The notifiers the agent registered are package-private in QuickSDK, so they are fetched
        // by reflection and called with a null user; neither call may send anything to the game.
        ReflectionHelpers.<LoginNotifier>getField(QuickSDK.getInstance(), "loginNotifier").onSuccess(null);
        ReflectionHelpers.<SwitchAccountNotifier>getField(QuickSDK.getInstance(), "switchAccountNotifier").onSuccess(null);
        assertTrue(logs("Unity").isEmpty());
    }

    @Test
    public void logoutSendsLogoutEvent() {
        agent.login("x");
        agent.logout("x");
        assertEquals(1, logsStarting("QuickSDK", "logout").size());
        // Index 1, because the login before it produced the first Unity message.
        assertEquals("ChannelAgent.OnLogout()", logs("Unity").get(1));
    }

    /**
     * The SDK's account switch must reach the game as a logout followed by a login for the new
     * account, and nothing else.
     */
    @Test
    public void accountSwitchSendsLogoutBeforeLogin() {
        User.getInstance().switchAccount(game.get());
        List<String> events = logs("Unity");
        assertEquals(2, events.size());
        assertEquals("ChannelAgent.OnLogout()", events.get(0));
        assertTrue(events.get(1).startsWith("ChannelAgent.OnLogin({\"uid\""));
    }

    @Test
    public void payHandsOrderAndRoleToSdkAndLogsAnswer() {
        agent.pay(ROLE, "order-1", "gold60", 6.5);
        // count is amount times Ratio: 6.5 × 10 = 65. goodsName is the adapter's fixed name rather
        // than the role's ProductName, and extrasParams repeats the order ID. The role fields map
        // ZoneID to serverID, RoleLevel to gameUserLevel, Diamond to gameBalance and GuildName to
        // partyName.
        assertEquals("pay {cpOrderID=order-1, goodsName=仙玉, count=65, amount=6.5, goodsID=gold60, extrasParams=order-1}"
                + " role {serverID=z1, serverName=Zone1, gameRoleName=Li, gameRoleID=r1, gameUserLevel=3, vipLevel=1,"
                + " gameBalance=5, partyName=g}", logsStarting("QuickSDK", "pay").get(0));
        // The stubbed Payment answers every order as failed, and the adapter logs that failure
        // with the order ID.
        assertTrue(logsStarting("Ysw", "支付失败").get(0).contains("cpOrderID:order-1"));
    }

    /**
     * A missing ProductName, a Ratio of 1.5 and a missing CreateTime each stop the call before
     * anything reaches the SDK.
     */
    @Test
    public void missingFieldOrFractionalRatioSendsNothing() {
        agent.pay(ROLE.replace("\"ProductName\":\"p\",", ""), "order-1", "gold60", 6);
        agent.pay(ROLE.replace("\"Ratio\":\"10\"", "\"Ratio\":\"1.5\""), "order-2", "gold60", 6);
        agent.reportLoginRole(ROLE.replace("\"CreateTime\":\"1700000000\",", ""));
        assertTrue(logsStarting("QuickSDK", "pay").isEmpty());
        assertTrue(logsStarting("QuickSDK", "setGameRoleInfo").isEmpty());
    }

    @Test
    public void roleReportsSendRoleWithCreateFlagOnlyForCreate() {
        agent.reportCreateRole(ROLE);
        agent.reportEnterZone(ROLE);
        agent.reportLoginRole(ROLE);
        agent.reportLogoutRole(ROLE);
        agent.reportLevelUp(ROLE);
        List<String> sent = logsStarting("QuickSDK", "setGameRoleInfo");
        // Of the five reports only create, login and level-up reach setGameRoleInfo, in that
        // order; enter-zone and logout-role are only logged by the adapter, as the last assertion
        // checks.
        assertEquals(3, sent.size());
        // The create report carries the role's CreateTime, an empty party ID and a fixed friend
        // list.
        assertTrue(sent.get(0).contains("roleCreateTime=1700000000, partyId=, "));
        assertTrue(sent.get(0).endsWith("friendlist=无} isCreate=true"));
        assertTrue(sent.get(1).endsWith("isCreate=false"));
        assertTrue(sent.get(2).endsWith("isCreate=false"));
        assertTrue(logs("Ysw").containsAll(Arrays.asList("reportEnterZone : " + ROLE, "reportLogoutRole : " + ROLE)));
    }

    @Test
    public void backKeyAndOnExitShowGamesExitDialog() {
        Activity activity = game.get();
        // Back goes in as a down and an up event, as on a device: Android's Activity calls
        // onBackPressed on the up of a back press it saw go down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle());
        // The negative button only closes the dialog; the activity keeps running.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // onExit, called from the game's scripts, must show the dialog as well.
        agent.onExit();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void lifecycleReachesSdk() {
        // Clears the entries from setup, so only the transitions driven below are counted.
        ShadowLog.clear();
        Intent intent = new Intent("com.almeza.TEST");
        game.pause().stop().restart().resume();
        game.newIntent(intent);
        shadowOf(game.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
        game.pause().stop().destroy();
        // The -1 in the expected list is RESULT_OK.
        assertTrue(logs("QuickSDK").containsAll(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent " + intent, "onActivityResult 7 -1", "onDestroy")));
    }
}
