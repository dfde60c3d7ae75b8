/*
 * Hosts the Unity player as the game's Android activity and connects it to a platform SDK for
 * login, account switching, purchases and social views, while tying battery, connectivity,
 * signal-strength and wake-lock handling to the activity lifecycle. onCreate installs an
 * SdkHandler in UnityPlugin.sdkHandler, and integer-coded messages arriving there are dispatched
 * to methods that unpack "____"-separated payloads and call riverSDKApi. Results go back through
 * PluginCallback as strings joined with the same separator, combining SDK login fields with the
 * pid, gid and ptCode captured by the init callback. The static unityPlayer doubles as the flag
 * for running inside Unity; when it is null a test layout with a local-notification button is
 * shown and push starts at once. Lifecycle callbacks are forwarded to riverSDKApi, so InitSDK has
 * to run in onCreate before onStart.
 */
package com.m37.dtszj.a37;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.jalderio.mgame.getui.BatteryReceiver;
import com.jalderio.mgame.getui.GsmSignalStrListener;
import com.jalderio.mgame.plugin.PluginCallback;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.jalderio.mgame.push.GCMManager;
import com.jalderio.mgame.util.ConnectListener;
import com.jalderio.mgame.util.Logger;
import com.jalderio.mgame.util.NotificationHelper;
import com.jalderio.mgame.util.PermissionsUtil;
import com.jalderio.mgame.util.Util;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class UnityTestActivity extends UnityPlayerNativeActivity {
    // 申请权限时的唯一码
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    /**
     * Created only by InitPush, either in onCreate outside Unity or by handler code 30000; it
     * stays null until then, which is why onPause and onResume check it before use.
     */
    GCMManager mGCMManager;
    /**
     * Static copy of the player created by the superclass; IsRunInUnity reads it, so one non-null
     * assignment makes every caller in the process see Unity mode.
     */
    static UnityPlayer unityPlayer;
    /**
     * Created in InitSDK from onCreate; onStart, onStop, onRestart, onDestroy and onActivityResult
     * dereference it without a null check, so it must exist before the first of them runs.
     */
    private RiverSDKApi riverSDKApi;
    BatteryReceiver batteryReceiver = new BatteryReceiver();
    ConnectListener wifiReceiver = new ConnectListener();
    private PowerManager powerManager = null;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen is held on
     * only while the activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Registered for signal-strength updates in onCreate and onResume and switched to LISTEN_NONE
     * in onPause.
     */
    GsmSignalStrListener MyListener;
    TelephonyManager Tel;

    /**
     * These four are filled by the SDK init callback; m_Pid, m_Gid and m_PtCode form the last
     * three fields of the login and account-switch strings, and string concatenation writes them
     * as "null" if that callback has not run yet.
     */
    String m_Pid;
    String m_Gid;
    String m_PtCode;
    String m_Device;

    //公用部分
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, and the superclass onCreate
        // sets up the Unity view, so this line must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // mUnityPlayer is created by super.onCreate, so this copy is only meaningful after that
        // call.
        unityPlayer = mUnityPlayer;

        // Outside Unity the player field is null, so a standalone test screen is built and push is
        // initialized directly; in Unity mode push waits for message 30000.
        if (!IsRunInUnity()) {
            setContentView(Util.GetLayoutIdByName("activity_main", this));
            Button pushButton = (Button) findViewById(Util.GetIdByName("button_local_push", this));
            pushButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NotificationHelper.SendNotification(UnityTestActivity.this, "Google Cloud Message", "message");
                }
            });
            InitPush();
        }

        // The handler is created here on the main thread, so messages posted to it are handled on
        // the UI thread, where the SDK view calls below run.
        UnityPlugin.sdkHandler = new SdkHandler();
        RegistBattery();
        PermissionsUtil.FCheckPermission(this);

        MyListener = new GsmSignalStrListener();
        Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Starts signal-strength callbacks at once; onPause stops them and onResume restarts them.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        ShowNavigationBar();

        //替代Thread sleep 让屏幕常亮
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen from turning off, though it may dim; the lock is
        // only created here and is first held in onResume.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");

        View view = getWindow().getDecorView();
        // Whenever the system UI leaves fullscreen (the FULLSCREEN bit reads 0), the visibility is
        // reset to layout-stable only, which keeps the bars visible.
        view.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Logger.d("----visibility&View.SYSTEM_UI_FLAG_FULLSCREEN:" + (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN));
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            ShowNavigationBar();
                        }
                    }
                }
        );

        // InitSDK must precede onStart, whose riverSDKApi.onStart call needs the object this
        // creates.
        InitSDK();
        ListenerBackToGameLogin();
    }

    public void InitPush(){
        mGCMManager = new GCMManager(this);
        mGCMManager.Create();
    }

    /**
     * Asks for storage write access only when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult with request code 10.
     */
    public void requestPermission() {
        //判断当前Activity是否已经获得了该权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_REQ_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Logger.d("requestCode:" + requestCode);
        // The result is handed to PermissionsUtil along with the request code, which also pairs
        // with the FCheckPermission call made in onCreate.
        PermissionsUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwarded only when a Unity player exists, which covers the standalone test mode where
        // it is null.
        if (unityPlayer != null) {
            unityPlayer.onWindowFocusChanged(hasFocus);
        }
    }

    void hideSystemUI(){
        Logger.d("--------hideSystemUI---------");
        // setFlags with mask 0xffffffff writes every window flag bit, so any flag outside
        // FULLSCREEN and KEEP_SCREEN_ON is cleared.
        int flagvalue = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setFlags(flagvalue, 0xffffffff);

        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // Sticky immersive mode exists from KitKat on; older versions fall back to low-profile,
        // which only dims the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    void ShowNavigationBar(){
        Logger.d("--------ShowNavigationBar---------");
        // Replacing all visibility flags with LAYOUT_STABLE alone clears the hide-navigation and
        // fullscreen bits, so the system bars show again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // Pass any configuration change to the unity player
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (unityPlayer != null) {
            unityPlayer.configurationChanged(newConfig);
        }
        // Reapplied because a configuration change such as rotation can reset system UI
        // visibility.
        ShowNavigationBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        riverSDKApi.onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A throw from any step skips the steps after it in this block but not the GCM pause
        // below, since that call sits outside the try.
        try {
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(wifiReceiver);
            Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
            wakeLock.release();
            riverSDKApi.onPause(this);
        }catch (Exception ex){

        }

        if(mGCMManager != null) {
            mGCMManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-registers what onPause unregistered; the receivers, the listener and the wake
            // lock are paired one-to-one with the onPause steps.
            RegistBattery();
            RegisterWifi();
            Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            wakeLock.acquire();
            riverSDKApi.onResume(this);
        }catch (Exception ex){

        }

        if(mGCMManager != null) {
            mGCMManager.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        riverSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        riverSDKApi.onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        riverSDKApi.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    void RegistBattery(){
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is handed the current
        // battery state as soon as it is registered.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);
    }

    void RegisterWifi(){
        // CONNECTIVITY_ACTION is delivered on network changes; this receiver is registered only
        // from onResume.
        IntentFilter wifiFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, wifiFilter);
    }

    /**
     * Builds the SDK object, registers the init callback that records the pid, gid, ptCode and
     * device values and sets language 2, forwards onCreate, then installs the account-switch
     * callback; a switch with status 1 stores its params and tells Unity to cancel login, and any
     * other status clears the stored params.
     */
    void InitSDK(){
        String appId = "jp37";
        riverSDKApi = new RiverSDKApi(appId);
        final Activity activity = this;
        riverSDKApi.sqSDKInit( this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                String pPackageName = params.get("packageName");
                m_Gid = params.get("gid");
                m_Pid = params.get("pid");
                m_PtCode = params.get("ptCode");
                Logger.d("SDK_INIT m_PtCode :"+ m_PtCode);
                m_Device = params.get("device");
                riverSDKApi.sqSDKSetLocalLanguage(activity, 2);
            }
        });

        riverSDKApi.onCreate(this);

        riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                Logger.d("SDK_1_sqSDKSetSwitchAccountCallback :"+ statusCode);
                //切换帐号 onResult，根据 statusCode，判断是切换登录还是登出
                if ( 1 == statusCode){   //CODE_OK = 1  登录
                    Logger.d("SDK_2_sqSDKSetSwitchAccountCallback :"+params.keySet());
                    PluginCallback.Sendunity3dCancelLogin();
                    // Kept until Unity sends message 20002, which makes ChangeAccound send these
                    // fields to Unity once.
                    changeAccoundDatas = params;
                }else{
                    //登出
                    changeAccoundDatas = null;
                    String loginOutmessage = params.get("msg");
                    Logger.d("SDK_3_sqSDKSetSwitchAccountCallback :"+ loginOutmessage );
                }
            }
        });


    }

    /**
     * Called right after InitSDK in both onCreate and SDKInit; it has no body.
     */
    void ListenerBackToGameLogin(){
    }

    /**
     * Runs the same pair as onCreate, so calling it replaces riverSDKApi with a new instance and
     * registers both callbacks again.
     */
    void SDKInit(){
        InitSDK();
        ListenerBackToGameLogin();
    }

    void SDKLogin(){
        // Posted to the UI thread because the SDK login may show views; from the handler, which
        // already runs there, runOnUiThread executes it immediately.
        runOnUiThread( new Runnable() {
            @Override
            public void run () {
                riverSDKApi.sqSDKAutoLogin( UnityTestActivity.this, new SDKCallback() {
                    @Override
                    public void onResult( int statusCode, Map<String, String> params ) {
                        Logger.d( "sqSDKAutoLogin 1 onResult : " + statusCode );
                        // Status 1 passes the params on to Unity; any other status only shows a
                        // short toast such as "statusCode : 0 , msg".
                        if ( 1 == statusCode ) {   //CODE_OK = 1  登录
                            loginSuccess( params );
                        } else {
                            Logger.d( "sqSDKAutoLogin 2 onResult : " + params.get( "msg" ) );
                            String failMsg = "statusCode : " + statusCode + " , " + params.get( "msg" );
                            Toast.makeText( UnityTestActivity.this, failMsg, Toast.LENGTH_SHORT ).show();
                        }
                    }
                } );
            }
        } );
    }

    /**
     * Joins ten fields with "____" in a fixed order, e.g. userType NORMAL, userId 42 and the rest
     * a..h give "NORMAL____42____a____b____c____d____e____f____g____h"; a missing map key appears
     * as "null", so the field count stays ten.
     */
    private void loginSuccess( Map<String, String> params){
        UserType userType = UserType.toUserType( params.get( "userType" ) );
        String userId = params.get( "userId" );
        String sign = params.get( "sign" );
        String timeStamp = params.get( "timeStamp" );
        String dev = params.get( "device" );
        String gameCode = params.get( "gameCode" );
        String channelId = params.get( "channelId" );

        String loginData=userType+"____"+userId+"____" + sign + "____" + timeStamp + "____" + dev + "____" + gameCode + "____"
                + channelId+"____"+m_Pid+"____"+m_Gid+"____"+m_PtCode;
        Logger.d("loginSuccess userId:" + userId);

        PluginCallback.Sendunity3dHwLoginData(loginData);
    }

    /**
     * Written by the account-switch callback and read on the UI thread by ChangeAccound, which
     * consumes it once.
     */
    Map<String, String> changeAccoundDatas = null;
    void ChangeAccound(){
        // A null or empty map sends nothing; clearing after sending means a repeated 20002 does
        // not resend the same account.
        if(changeAccoundDatas != null && !changeAccoundDatas.isEmpty()){
            ChangeAccoundSuccess( changeAccoundDatas );
            changeAccoundDatas = null;
        }
    }

    /**
     * Uses the same ten-field layout as loginSuccess so both strings have the same shape.
     */
    private void ChangeAccoundSuccess( Map<String, String> params){
        UserType userType = UserType.toUserType( params.get( "userType" ) );
        String userId = params.get( "userId" );
        String sign = params.get( "sign" );
        String timeStamp = params.get( "timeStamp" );
        String dev = params.get( "device" );
        String gameCode = params.get( "gameCode" );
        String channelId = params.get( "channelId" );

        String accountData=userType+"____"+userId+"____"+sign+"____"+timeStamp+"____"+dev+"____"+gameCode+"____"
                + channelId+"____"+m_Pid+"____"+m_Gid+"____"+m_PtCode;
        Logger.d("ChangeAccoundSuccess userId:" + userId);

        PluginCallback.Sendunity3dHwChangeAccount(accountData);
    }

    void charge(String orderId, String pProductName, String moneyName, String pServerId ,
                String pServerName, String payId, String uid, String roleName, int level, int pPrice , int rate
    ){
        // level is passed to the SDK as its decimal string, e.g. 12 becomes "12"; only a status
        // other than 1 reaches the user, as a long toast of the SDK message.
        riverSDKApi.sqSDKInAppPurchase( this, uid, roleName, level+"", pServerId, pProductName, orderId, payId, new SDKCallback() {
            @Override
            public void onResult( int statusCode, Map<String, String> params ) {
                if ( 1 != statusCode ) {
                    String failPayMsg = params.get( "msg" );
                    Logger.d( failPayMsg );
                    Toast.makeText( UnityTestActivity.this, failPayMsg, Toast.LENGTH_LONG ).show();
                }
            }
        });
    }

    void UserProfile(){
        // Both view callbacks are empty, so opening or closing the user center sends nothing back
        // to Unity.
        riverSDKApi.sqSDKPresentUserCenterView( this, new ShowViewCallback() {
            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {

            }
        });
    }

    void FacebookSocialCenter(String serverId, String roleid, String roleName){
        // Passes the three identifiers unpacked by handler code 21001 straight to the SDK.
        riverSDKApi.sqSDKPresentFacebookSocialCenter( this, serverId, roleid, roleName );
    }

    void FacebookShare(String ShareId, String serverId, String roleid, String roleName, String path){
        // The share result callback is empty, so Unity gets no success or failure notice.
        riverSDKApi.sqSDKFacebookShare( UnityTestActivity.this,
                ShareId,  serverId, roleid, roleName, path, new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> params) {

                    }
                });
    }
    void SDKPresentOnlineChatView() {
        // Opens the SDK FAQ view for handler code 20010; the view callbacks do nothing.
        riverSDKApi.sqSDKPresentFAQView( this, new ShowViewCallback(){

            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {

            }
        });
    }

    void SDKSetLocalLanguage( int language ){
        // Takes the integer parsed from message 20011, the same setter the init callback calls
        // with 2.
        riverSDKApi.sqSDKSetLocalLanguage(this, language);
    }

    void CreatRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel,
                       String balance, String partyName, String vipLevel, String time, String upTime){
    }

    void submitRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel,
                        String balance, String partyName, String vipLevel, String time, String upTime){
        // Of the ten unpacked fields only the server id, role id and role name reach the SDK.
        riverSDKApi.sqSDKReportServerCode(this, serverId, roleId, roleName);
        Logger.d("SDK_37_submitRoleInfo :"+ serverId + " , "+roleId+" , "+roleName);
    }

    void upgradeRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel,
                         String balance, String partyName, String vipLevel, String time, String upTime){
    }

    void SdkLogout(){
    }

    /**
     * True once any onCreate has stored a non-null player in the static field.
     */
    public static boolean IsRunInUnity(){
        return (null != unityPlayer);
    }

    /**
     * 处理与Unity交互的消息
     */
    @SuppressLint("HandlerLeak")
    public class SdkHandler extends Handler {

        /**
         * The implicit Handler super constructor binds to the looper of the creating thread, here
         * the main thread in onCreate; the getMainLooper result is not used.
         */
        public SdkHandler() {
            getMainLooper();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dispatches on msg.what; codes not listed fall to default and are ignored.
            switch (msg.what) {
                case 20000://登录
                    SDKLogin();
                    break;
                case 20001://登出
                    SdkLogout();
                    break;
                case 20002://切换帐号
                    ChangeAccound();
                    break;
                case 20003://创建角色
                    try {
                        // Expects ten fields, e.g.
                        // "s1____Main____r9____Hero____10____0____P____3____t0____t1" gives
                        // serverId "s1" and uptime "t1"; fewer fields throw on indexing and only a
                        // log line results.
                        String[] ppt = msg.obj.toString().split("____");
                        String serverId = ppt[0];
                        String serverName = ppt[1];
                        String roleId = ppt[2];
                        String roleName = ppt[3];
                        String roleLevel = ppt[4];
                        String balance = ppt[5];
                        String partyName = ppt[6];
                        String vipLevel = ppt[7];
                        String createtime = ppt[8];
                        String uptime = ppt[9];
                        CreatRoleInfo(serverId, serverName, roleId, roleName, roleLevel, balance, partyName, vipLevel, createtime, uptime);
                    }catch (Exception e){
                        Logger.d("SDK_37_CREATEROLE 失败:"+msg.obj.toString());
                    }
                    break;
                case 20004://提交角色
                    try {
                        // Same ten-field layout as code 20003, passed on to submitRoleInfo, which
                        // reports to the SDK.
                        String[] ppt = msg.obj.toString().split("____");
                        String serverId = ppt[0];
                        String serverName = ppt[1];
                        String roleId = ppt[2];
                        String roleName = ppt[3];
                        String roleLevel = ppt[4];
                        String balance = ppt[5];
                        String partyName = ppt[6];
                        String vipLevel = ppt[7];
                        String createtime = ppt[8];
                        String uptime = ppt[9];
                        submitRoleInfo(serverId, serverName, roleId, roleName, roleLevel, balance, partyName, vipLevel, createtime, uptime);
                    }catch (Exception e){
                        Logger.d("SDK_37_SUBMITDATA 失败:"+msg.obj.toString());
                    }
                    break;
                case 20007://更新角色信息
                    try {
                        // Same ten-field layout again; a short payload is caught and logged.
                        String[] ppt = msg.obj.toString().split("____");
                        String serverId = ppt[0];
                        String serverName = ppt[1];
                        String roleId = ppt[2];
                        String roleName = ppt[3];
                        String roleLevel = ppt[4];
                        String balance = ppt[5];
                        String partyName = ppt[6];
                        String vipLevel = ppt[7];
                        String createtime = ppt[8];
                        String uptime = ppt[9];
                        upgradeRoleInfo(serverId, serverName, roleId, roleName, roleLevel, balance, partyName, vipLevel, createtime, uptime);
                    }catch (Exception e){
                        Logger.d("SDK_37_UPGRADEROLEINFO 失败:"+msg.obj.toString());
                    }
                    break;
                case 20008://支付
                    try {
                        Logger.d("SDK_37_Charge:"+msg.obj.toString());
                        // Expects eleven fields with the last three parsed as int, e.g.
                        // "o1____Gem____USD____s1____Main____p1____u1____Hero____12____499____100"
                        // gives level 12, pPrice 499 and rate 100; a non-numeric value throws
                        // NumberFormatException, which is logged, and no purchase starts.
                        String[] ppt = msg.obj.toString().split("____");
                        String orderId = ppt[0];
                        String pProductName = ppt[1];
                        String moneyName = ppt[2];
                        String pServerId = ppt[3];
                        String pServerName = ppt[4];
                        String payId = ppt[5];
                        String uid = ppt[6];
                        String roleName = ppt[7];
                        int level = Integer.parseInt(ppt[8]);
                        int pPrice = Integer.parseInt(ppt[9]);
                        int rate = Integer.parseInt(ppt[10]);
                        charge(orderId,  pProductName,  moneyName,  pServerId ,
                                 pServerName, payId, uid, roleName, level, pPrice , rate);
                    }catch (Exception e){
                        Logger.d("SDK_37_Charge 失败:"+msg.obj.toString());
                    }
                    break;
                case 20009://用户中心
                    UserProfile();
                    break;
                case 20010://在线客服
                    try {
                        SDKPresentOnlineChatView();
                    }catch (Exception e){
                        Logger.d( "XXXXXSDK_OnlineChat" );
                    }
                    break;
                case 20011://设置语言
                    try {
                        // The whole payload must parse as an int; anything else is dropped without
                        // logging.
                        int language = Integer.parseInt(msg.obj.toString());
                        SDKSetLocalLanguage(language);
                    }catch (Exception e){

                    }
                    break;
                case 21001://Facebook 社交中心
                    try {
                        Logger.d("SDK_Facebook_SocailCenter:" + msg.obj.toString());
                        // Expects three fields: server id, role id, role name.
                        String[] ppt = msg.obj.toString().split("____");
                        String pServerId = ppt[0];
                        String pRoleId = ppt[1];
                        String pRoleName = ppt[2];
                        FacebookSocialCenter(pServerId, pRoleId, pRoleName);
                    }catch (Exception e){
                        Logger.d("facebook:facebook用户中心失败"+e.toString());
                    }
                    break;
                case 21002://Facebook 分享
                    try {
                        Logger.d("SDK_Facebook_Share:" + msg.obj.toString());
                        // Expects five fields in the order share id, server id, role id, role
                        // name, path.
                        String[] ppt = msg.obj.toString().split("____");
                        String id = ppt[0];
                        String pServerId = ppt[1];
                        String pRoleId = ppt[2];
                        String pRoleName = ppt[3];
                        String path = ppt[4];
                        FacebookShare(id,  pServerId,  pRoleId, pRoleName,  path);
                    }catch (Exception e){
                        Logger.d("facebook:分享失败"+e.toString());
                    }
                    break;
                case 30000://初始化推送
                    // Unity's route to push setup, since onCreate only calls InitPush when no
                    // Unity player exists.
                    InitPush();
                    break;
                case 30007://AppsFlyer 等级事件
                    try {
                        Map<String, Object> eventValues = new HashMap<String, Object>();
                        // msg.obj is stored as-is under "af_level", so the event carries whatever
                        // object Unity posted.
                        eventValues.put("af_level", msg.obj);
                        AppsFlyerLib.getInstance().trackEvent(UnityTestActivity.this, "af_level_achieved", eventValues);
                        Logger.d("SDK_37SendEvent : "+eventValues);
                    }catch (Exception e){

                    }
                    break;
                default:
                    break;
            }
        }
    }
}
