/*
 * Connects the game's channel agent interface to QuickSDK. Login, logout, payment, role reports
 * and exit requests go to the SDK, and SDK callbacks come back as login and logout events. Most
 * SDK calls are posted to the UI thread of the activity that ActivityManager holds; the lifecycle
 * methods call the SDK directly. onCreate sets landscape mode, checks phone-state and storage
 * permissions and the overlay permission, registers every notifier, and only then calls init with
 * the product code and key. Permission answers arrive in onRequestPermissionsResult with code 1.
 * Returns from the overlay settings screen arrive in onActivityResult with code 100.
 */
package com.almeza.channelsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.almeza.android.ActivityManager;
import com.almeza.channel.ChannelAgent;
import com.almeza.channel.ConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAgent extends ChannelAgent {

    /**
     * Static, so every instance shares it. initialize only ever sets it to true, and it decides
     * whether logs writes anything.
     */
    public static Boolean is_debug = false;
    /**
     * productCode and productKey are used only in the Sdk init call inside onCreate.
     */
    private String productCode = "YOUR_PRODUCT_CODE";
    private String productKey = "YOUR_PRODUCT_KEY";

    @Override
    public String getChannelID() {
        return ConfigHelper.getChannelID();
    }

    @Override
    public String getAgentID() {
        // Always empty; this agent reports no agent ID.
        return "";
    }

    @Override
    public String getInitUrl() {
        return ConfigHelper.getChannelInitUrl();
    }

    /**
     * Writes at error level under the tag Ysw. It prints only after initialize has turned on
     * debug, so messages logged earlier are dropped.
     */
    public void logs(String msg) {
        if (is_debug) {
            Log.e("Ysw", msg);
        }
    }

    @Override
    public void initialize() {

        // Only the exact config value true turns debug on. Any other value leaves it as it was.
        if (ConfigHelper.getConfig("channel_sdk_debug").equals("true")) {
            is_debug = true;
        }

        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    @Override
    public void login(String obj)
    {
        // Nothing is returned here. The login outcome reaches the LoginNotifier registered in
        // initQkNotifiers, which passes uid, token and channel to triggerLoginEvent.
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    User.getInstance().login(ActivityManager.getActivity());
                }
            });
    }

    @Override
    public void logout(String obj)
    {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The outcome arrives at the LogoutNotifier, whose success path calls
                // triggerLogoutEvent.
                User.getInstance().logout(ActivityManager.getActivity());
            }
        });
    }


    @Override
    public void pay(final String userInfo, final String orderID, final String productID, final double pay_rmb) {
        // The raw JSON is logged before parsing, so malformed input still shows up in the debug
        // log.
        logs("YswPay: " + userInfo);

        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // userInfo must be a JSON object. Each getString throws JSONException if its
                    // key is missing, which skips the payment entirely.
                    JSONObject json_obj = new JSONObject(userInfo);
                    // read only to require the fields
                    json_obj.getString("ProductName");
                    json_obj.getString("ProductDesc");
                    String RoleID = json_obj.getString("RoleID");
                    String RoleName = json_obj.getString("RoleName");
                    // Ratio must parse as an int, or NumberFormatException aborts the payment, but
                    // its value is not used afterwards.
                    Integer.parseInt(json_obj.getString("Ratio"));
                    String RoleLevel = json_obj.getString("RoleLevel");
                    String ZoneID = json_obj.getString("ZoneID");
                    String ZoneName = json_obj.getString("ZoneName");
                    String GuildName = json_obj.getString("GuildName");
                    String Diamond = json_obj.getString("Diamond");
                    String VIP = json_obj.getString("VIP");

                    // Only server, name, ID, level, VIP, balance and guild are set here.
                    // submitExtraData also fills in the creation time and blank extras.
                    GameRoleInfo roleInfo = new GameRoleInfo();
                    roleInfo.setServerID(ZoneID);
                    roleInfo.setServerName(ZoneName);//服务器名称
                    roleInfo.setGameRoleName(RoleName);//角色名称
                    roleInfo.setGameRoleID(RoleID);//角色id
                    roleInfo.setGameUserLevel(RoleLevel);//游戏角色等级
                    roleInfo.setVipLevel(VIP);//角色vip等级
                    roleInfo.setGameBalance(Diamond);//角色游戏币余额
                    roleInfo.setPartyName(GuildName);//角色所属帮派

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderID(orderID);
                    // Every order carries the same goods name, whatever productID is.
                    orderInfo.setGoodsName("仙玉");
                    // Ten goods a yuan, scaled before the cast: pay_rmb 6.5 gives 65.
                    orderInfo.setCount((int)(pay_rmb * 10));
                    // The amount goes through unchanged as a double in yuan; only the count is
                    // scaled and truncated.
                    orderInfo.setAmount(pay_rmb);
                    orderInfo.setGoodsID(productID);
                    // orderID is also sent as the extras parameter, so PayNotifier.onSuccess
                    // receives it back in extrasParams as well as in cpOrderID.
                    orderInfo.setExtrasParams(orderID);

                    // The result comes back asynchronously to the PayNotifier, which only logs it.
                    Payment.getInstance().pay(ActivityManager.getActivity(), orderInfo, roleInfo);
                }
                catch (Exception e) 
                {
                    // Any parse or SDK exception ends here. No payment starts and the caller gets
                    // no callback, only a printed stack trace.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void extrascallback(String obj1,String obj2) {
    }

    @Override
    public void commonUToS(String userInfo, String cmd, String para) {

    }

    @Override
    public void onExit() {

        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 判断渠道是否有退出框
                if (QuickSDK.getInstance().isShowExitDialog()) {
                    Sdk.getInstance().exit(ActivityManager.getActivity());
                } else {
                    // 如果渠道没有退出框，则游戏需要自己弹出退出提示框，是否退出游戏。
                    // 游戏自己的退出提示框。
                    new AlertDialog.Builder(ActivityManager.getActivity()).setTitle("退出")
                        .setMessage("是否退出游戏?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Exit completion goes to the ExitNotifier, whose onSuccess ends
                                // the process with System.exit(0). Cancelling only closes the
                                // dialog.
                                Sdk.getInstance().exit(ActivityManager.getActivity());
                            }
                        })
                        .setNegativeButton("取消", null).show();
                }
            }
        });

    }

    @Override
    public void reportEnterZone(String userInfo) {
        // Entering a zone is only logged; nothing is sent to the SDK.
        logs("reportEnterZone : " + userInfo.toString());
    }

    @Override
    public void reportCreateRole(String userInfo) {
        logs("reportCreateRole : " + userInfo.toString());
        // Type codes for submitExtraData: 0 means role creation, 1 means role login, 2 means
        // level-up. Only 0 changes the flag passed to the SDK.
        submitExtraData(0, userInfo);
    }

    @Override
    public void reportLoginRole(String userInfo) {
        logs("reportLoginRole : " + userInfo.toString());
        submitExtraData(1, userInfo);
    }

    @Override
    public void reportLogoutRole(String userInfo) {
        // Role logout is only logged, like entering a zone.
        logs("reportLogoutRole : " + userInfo.toString());
    }

    @Override
    public void reportLevelUp(String userInfo) {
        logs("reportLevelUp : " + userInfo.toString());
        submitExtraData(2, userInfo);
    }

    /**
     * Runs on the UI thread and parses the same role JSON that pay uses. It also needs CreateTime,
     * but not the product fields or Ratio. A missing key aborts the report silently.
     */
    private void submitExtraData(final int type, final String userInfo) {
        logs("type : " + type + " userInfo : " + userInfo);
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    JSONObject json_obj = new JSONObject(userInfo);
                    String RoleID = json_obj.getString("RoleID");
                    String RoleLevel = json_obj.getString("RoleLevel");
                    String RoleName = json_obj.getString("RoleName");
                    String ZoneID = json_obj.getString("ZoneID");
                    String ZoneName = json_obj.getString("ZoneName");
                    String GuildName = json_obj.getString("GuildName");
                    String CreateTime = json_obj.getString("CreateTime");
                    String Diamond = json_obj.getString("Diamond");
                    String VIP = json_obj.getString("VIP");

                    GameRoleInfo roleInfo = new GameRoleInfo();
                    roleInfo.setServerID(ZoneID);
                    roleInfo.setServerName(ZoneName);//服务器名称
                    roleInfo.setGameRoleName(RoleName);//角色名称
                    roleInfo.setGameRoleID(RoleID);//角色id
                    roleInfo.setGameBalance(Diamond);//角色游戏币余额
                    roleInfo.setVipLevel(VIP);//vip等级
                    roleInfo.setGameUserLevel(RoleLevel);//角色等级
                    roleInfo.setPartyName(GuildName);//所属帮派
                    roleInfo.setRoleCreateTime(CreateTime); //角色创建时间
                    // The game JSON has no party ID, gender, power, party role or profession, so
                    // these are sent as empty strings and the friend list as a fixed text.
                    roleInfo.setPartyId("");//帮派ID
                    roleInfo.setGameRoleGender("");//角色性别
                    roleInfo.setGameRolePower("");//角色战力
                    roleInfo.setPartyRoleId("");//角色在帮派中的id
                    roleInfo.setPartyRoleName("");//角色在帮派中的名称
                    roleInfo.setProfessionId("");//角色职业id
                    roleInfo.setProfession("");//角色职业名称
                    roleInfo.setFriendlist("无");//游戏好友关系列表

                    // The boolean tells the SDK whether this is a newly created role. For example,
                    // reportCreateRole passes type 0 and sends true, while reportLevelUp passes
                    // type 2 and sends false.
                    if (type == 0) {
                        User.getInstance().setGameRoleInfo(ActivityManager.getActivity(), roleInfo, true);
                    }
                    else {
                        User.getInstance().setGameRoleInfo(ActivityManager.getActivity(), roleInfo, false);
                    }
                }
                catch (Exception e)
                {
                    // Exceptions are only printed, so a bad report never reaches the SDK.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sdk.onCreate runs here before init, and again inside the posted task after init.
        Sdk.getInstance().onCreate(ActivityManager.getActivity());
        // 游戏横竖屏设置
        QuickSDK.getInstance().setIsLandScape(true);

        //如果没有权限则申请权限，有则检查悬浮窗权限
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try
                {
                    // 检查权限
                    if (ContextCompat.checkSelfPermission(ActivityManager.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(ActivityManager.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 说明权限没有添加，则申请权限
                        // 1. Activity对象
                        // 2. 需要申请的权限名称的数组
                        // 3. 请求码
                        ActivityCompat.requestPermissions(ActivityManager.getActivity(),
                                new String[]{Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    else
                    {
                        Set_Alert_Window();
                    }
                }
                catch (Exception e) 
                {
                    // If the check itself throws, the code falls back to requesting both
                    // permissions.
                    ActivityCompat.requestPermissions(ActivityManager.getActivity(),
                                new String[]{Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

                // The request above is asynchronous, so this runs without waiting for the user's
                // answer. Notifiers are registered before init is called so each listener is in
                // place before the SDK starts.
                initQkNotifiers();

                //设置productCode和productKey，然后进行初始化
                Sdk.getInstance().init(ActivityManager.getActivity(), productCode, productKey); 

                Sdk.getInstance().onCreate(ActivityManager.getActivity());
            }
        });

    }


    // 点亮浮窗
    private void Set_Alert_Window()
    {
        try
        {
            /**
             * 判断设备版本是否为高于6.0，
             * 如果是，进入if
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                /**
                 * 判断是否有悬浮窗权限
                 */
                if (!Settings.canDrawOverlays(ActivityManager.getActivity())) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(ActivityManager.getActivity());
                    //设置是否可点击空白处取消
                    normalDialog.setCancelable(false);
                    normalDialog.setTitle("权限");
                    normalDialog.setMessage("请您开启悬浮窗相关权限");

                    //设置权限对话框左侧按钮

                    normalDialog.setPositiveButton("权限设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The package URI opens the overlay settings page for this app rather
                            // than the general list.
                            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                                    .setData(Uri.parse("package:"+ ActivityManager.getActivity().getPackageName()));
                            /**
                             * 跳转到权限操作的界面，结果在onActivityResult中以请求码100返回
                             */
                            ActivityManager.getActivity().startActivityForResult(i, 100);
                            /**
                             * 关闭对话框
                             */
                            dialog.dismiss();
                        }
                    });

                    //设置权限对话框右侧按钮
                    normalDialog.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ends the process at once, without going through the SDK exit flow.
                            System.exit(0);
                        }
                    });
                    // 显示权限对话框
                    normalDialog.show();
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * 申请权限回调
     * @param requestCode 加载权限的requestCode请求码，本次请求为1
     * @param permissions 权限数组
     * @param grantResults 权限添加结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            // Only this request, code 1, is answered here; an interrupted one, with empty results,
            // decides nothing. Only the first result, the phone-state permission, decides. A
            // denial ends the process.
            if(requestCode != 1 || grantResults.length == 0){
                return;
            }
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){//申请权限成功
                Log.e("PermissionsResult", "111111111111111111111111111111");
                // The overlay check runs only after the phone-state permission is granted, so a
                // player who is denied never reaches it.
                Set_Alert_Window();
            }else {
                System.exit(0);
            }
    }


    /**
     * Registers every SDK listener in one builder chain. Init, pay and failure callbacks only log.
     * Login success and account switch both forward a JSON of uid, token and channel to
     * triggerLoginEvent. Logout and switch both call triggerLogoutEvent, and a successful exit
     * ends the process.
     */
    private void initQkNotifiers() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                logs("初始化成功");
            }

            @Override
            public void onFailed(String message, String trace) {
                logs("初始化失败:" + message);
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A null user on success is ignored, so no login event fires.
                if (userInfo != null) {
                    logs("登陆成功\n\r" +
                            "UserID:  " + userInfo.getUID() + "\n\r" +
                            "UserName:  " + userInfo.getUserName());

                    try
                    {
                        // The event payload has the shape {"uid":…,"token":…,"channel":…}, with
                        // the channel type taken from Extend.
                        JSONObject loginData = new JSONObject();
                        loginData.put("uid", userInfo.getUID());
                        loginData.put("token", userInfo.getToken());
                        loginData.put("channel", Extend.getInstance().getChannelType());
                        triggerLoginEvent(loginData.toString());
                        logs("SDK Login 成功：" + userInfo.getUID());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onCancel() {
                logs("取消登陆");
            }

            @Override
            public void onFailed(String message, String trace) {
                logs("登陆失败:" + message);
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                logs("注销成功");
                triggerLogoutEvent();
            }

            @Override
            public void onFailed(String message, String trace) {
                logs("注销失败:" + message);
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    logs("切换账号成功\n\r" +
                            "UserID:  " + userInfo.getUID() + "\n\r" +
                            "UserName:  " + userInfo.getUserName());
                    // The old session's logout event is sent before the new login, so listeners
                    // see the switch as logout followed by login.
                    triggerLogoutEvent();
                    
                    try
                    {
                        JSONObject loginData = new JSONObject();
                        loginData.put("uid", userInfo.getUID());
                        loginData.put("token", userInfo.getToken());
                        loginData.put("channel", Extend.getInstance().getChannelType());
                        triggerLoginEvent(loginData.toString());
                        logs("SDK SwitchAccount Login 成功：" + userInfo.getUID());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                logs("切换账号失败:" + message);
            }

            @Override
            public void onCancel() {
                logs("取消切换账号");
            }


        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                // The game is not told the payment outcome from here; these callbacks only log.
                logs("支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
            }

            @Override
            public void onCancel(String cpOrderID) {
                logs("支付取消，cpOrderID:" + cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                logs("支付失败:"
                        + "pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // A successful SDK exit kills the process directly.
                System.exit(0);
            }

            @Override
            public void onFailed(String message, String trace) {
                logs("退出失败：" + message);
            }
        });
    }


    // 在Activity生命周期对应的方法中调用Sdk的相应方法

    @Override
    public void onBackPressed()
    {
        // Back press goes through the same exit flow as onExit, so the player is asked or the
        // channel's own dialog is shown.
        onExit();
    }

    @Override
        public void onResume() {
            super.onResume();
            // Each lifecycle method forwards to the matching Sdk method after calling super.
            Sdk.getInstance().onResume(ActivityManager.getActivity());
        }
        @Override
        public void onPause() {
            super.onPause();
            Sdk.getInstance().onPause(ActivityManager.getActivity());
        }
        @Override
        public void onStop() {
            super.onStop();
            Sdk.getInstance().onStop(ActivityManager.getActivity());
        }
        @Override
        public void onStart() {
            super.onStart();
            Sdk.getInstance().onStart(ActivityManager.getActivity());
        }
        @Override
        public void onRestart() {
            super.onRestart();
            Sdk.getInstance().onRestart(ActivityManager.getActivity());
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
            Sdk.getInstance().onDestroy(ActivityManager.getActivity());
        }

        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            Sdk.getInstance().onNewIntent(intent);
        }

        @Override 
        public void onActivityResult(int requestCode, int resultCode, Intent data) 
        {
            super.onActivityResult(requestCode, resultCode, data);
            Sdk.getInstance().onActivityResult(ActivityManager.getActivity(), requestCode, resultCode, data);
            // Code 100 matches the startActivityForResult in Set_Alert_Window. The recheck shows
            // the dialog again if overlay drawing is still not allowed.
            if(requestCode==100){ 
               //悬浮窗权限设置返回后重新检查

                Log.e("Unity", "Set_Alert_Window Callback");
                Set_Alert_Window(); 

            }  
        } 

}
