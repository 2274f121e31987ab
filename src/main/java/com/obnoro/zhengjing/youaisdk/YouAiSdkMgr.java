/*
 * Static bridge between the game and the PoolSdkHelper channel SDK. InitSdk stores the Activity,
 * then InitSdkWhenGameIsReady starts SDK init, and an init code of 11 leads straight into login.
 * Each end of that chain calls OnInitComplete: login success or failure, init failure, or any
 * other code. That call sets the shared isSdkInitComplete flag, which the game polls through
 * IsInitComplete. InitSdk must run before init and event calls because they use the stored
 * activity, and the LogEvent overloads do nothing while it is null. The other methods send
 * analytics events, role data and the exit dialog through the SDK.
 */
package com.obnoro.zhengjing.youaisdk;

import android.app.Activity;
import android.util.Log;

import com.sybevio.app.sdk.framework.PoolExitDialogListener;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolRoleListener;
import com.sybevio.app.sdk.framework.PoolSDKCallBackListener;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;

import java.util.HashMap;
import java.util.Map;

public class YouAiSdkMgr
{
    /**
     * Set only by InitSdk; read by the SDK init call and by both LogEvent overloads, which return
     * early while it is null.
     */
    public static Activity activity;
    /**
     * Set to true by OnInitComplete and never reset by this class, so once any init path ends it
     * stays true.
     */
    public static boolean isSdkInitComplete = false;

    public static boolean HasUserCenter() {
        return PoolSdkHelper.hasChannelCenter();
    }

    public static void ShowUserCenter() {
        PoolSdkHelper.openChannelCenter();
    }

    /**
     * Only stores the Activity; no SDK call happens until InitSdkWhenGameIsReady.
     */
    public static void InitSdk(Activity ActivityInput)
    {
        activity = ActivityInput;
    }

    public static void InitSdkWhenGameIsReady() {
        Log.e("YouAiSdk", "InitSdkWhenGameIsReady");
        // The callback code picks the path: 11 continues to login, which marks completion itself,
        // while -11 and any other code mark completion at once so a game polling IsInitComplete is
        // not left waiting.
        PoolSdkHelper.init(activity, new PoolSDKCallBackListener() {
            public void poolSdkCallBack(int code, String msg) {
                //回调 需要注意 游戏初始化完成后 再进行游戏的逻辑处理 如需要登录登操作 防止丢失回调
                PoolSdkLog.logInfo("callback: code:" + code + "msg:" + msg);
                switch (code) {
                    // init succeeded: continue with login
                    case 11:
                        PoolSdkLog.logInfo("游戏中POOLSDK_INIT_SUCCESS");
                        Log.d("YouAiSdk", "poolSdkCallBack: POOLSDK_INIT_FAIL");
                        // Completion waits until the login listener answers, so IsInitComplete
                        // stays false during login.
                        login();
                        break;
                    // init failed
                    case -11:
                        Log.d("YouAiSdk", "poolSdkCallBack: POOLSDK_INIT_FAIL, msg:");
                        Log.d("YouAiSdk", msg);
                        YouAiSdkMgr.OnInitComplete();
                        break;
                    default:
                        YouAiSdkMgr.OnInitComplete();
                        break;
                }
            }
        });
    }

    private static void login() {
        Log.d("YouAiSdk", "start login ");
        // Both the success and the failure callback end with OnInitComplete, so a failed login
        // still lets the game continue.
        PoolSdkHelper.login("登录自定义字段", new PoolLoginListener() {

            @Override
            public void onLoginSuccess(PoolLoginInfo loginInfo) {
                String userType = loginInfo.getUserType();
                String timeStamp = loginInfo.getTimestamp();
                String openId = loginInfo.getOpenID();
                System.out.println("登录成功" + "  userType = " + userType + "; timestamp = " + timeStamp + "; "
                        + "openId = " + openId);
                YouAiSdkMgr.OnInitComplete();
            }

            @Override
            public void onLoginFailed(String errMsg) {
                System.out.println("登录失败" + "  = " + errMsg);

                YouAiSdkMgr.OnInitComplete();
            }
        });
    }

    /**
     * Ends the init chain; reaching it more than once just sets the flag to true again.
     */
    public static void OnInitComplete() {
        Log.d("YouAiSdk", "OnInitComplete: ");
        isSdkInitComplete = true;
    }

    /**
     * Logs on every call, so frequent polling writes one log line per poll.
     */
    public static boolean IsInitComplete() {
        Log.d("YouAiSdk", "Init completed: " + isSdkInitComplete);
        return isSdkInitComplete;
    }

    /**
     * When the channel has no exit dialog this does nothing, leaving exit to the game's own logic.
     */
    public static void TryHandleExit() {
        //是否有exit对话框 有则使用sdk 没有直接走原游戏退出逻辑（有些渠道无退出弹窗）
        if (PoolSdkHelper.hasExitDialog()) {
            //调用退出
            PoolSdkHelper.showExitDialog(new PoolExitDialogListener() {
                @Override
                public void onDialogResult(int result, String msg) {
                    // Only a result of 1 ends the process; any other result leaves the game
                    // running.
                    if (result == 1) {
                        System.exit(0);//直接写退出游戏的方法
                    }
                }
            });
        }
    }

    /**
     * Sends the event with null params; skipped without a log line while InitSdk has not set
     * activity.
     */
    public static void LogEvent(String Event) {
        if (activity == null) {
            return;
        }
        Log.d("YouAiSdk", "LogEvent: " + Event);
        PoolSdkHelper.trackEvent(activity, Event, null);
    }

    public static void LogEvent(String Event, Map<String, Object> params) {
        if (activity == null) {
            return;
        }
        PoolSdkHelper.trackEvent(activity, Event, params);
    }

    public static void YouAiSdkReportRegisterComplete(){
        LogEvent("af_registration");
        Log.d("YouAiSdk", "YouAiSdkReportRegisterComplete");
    }

    /**
     * The load event carries one fixed parameter whose value is always "default".
     */
    public static void YouAiSdkReportLoadComplete(){
        Map<String,Object> params = new HashMap<>();
        params.put("af_registration_method", "default");
        LogEvent("af_loading_completed", params);
        Log.d("YouAiSdk", "YouAiSdkReportLoadComplete");
    }

    public static void YouAiSdkReportEnterGame(){
        LogEvent("af_lead");
        Log.d("YouAiSdk", "YouAiSdkReportEnterGame");
    }

    public static void YouAiSdkReportStartTutorial(){
        LogEvent("af_start_trial");
        Log.d("YouAiSdk", "YouAiSdkReportStartTutorial");
    }

    public static void YouAiSdkReportCompleteTutorial(int tutorialId, String tutorialName){
        Map<String,Object> params = new HashMap<>();
        params.put("af_success",true);
        // The ID is sent as a string, e.g. 3 becomes "3". The retained day below is sent the same
        // way.
        params.put("af_content_id",tutorialId+"");
        params.put("af_content",tutorialName);
        LogEvent("af_complete_trial", params);
        Log.d("YouAiSdk", "YouAiSdkReportCompleteTutorial: " + tutorialId + "name:" + tutorialName);
    }

    public static void YouAiSdkReportRetained(int Day)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("af_retained_day", Day + "");
        LogEvent("af_retention", params);
        Log.d("YouAiSdk", "ReportRetained: " + Day);
    }


    /**
     * Both role reports build a fresh PoolRoleInfo and fill it through reportUserCommon. They
     * differ only in call type ("1" here, "3" on upgrade) and in what the success log prints. Only
     * the success callback is overridden.
     */
    public static void ReportUserWhenEnterGame(final String UserID, final String Level, final String CoinNum)    {
        final PoolRoleInfo roleInfo = new PoolRoleInfo();
        reportUserCommon(UserID, Level, CoinNum, roleInfo);

        //上报启动接口 打开游戏时、角色登录时、创建角色时
        roleInfo.setCallType("1");
        PoolSdkHelper.submitRoleData(roleInfo, new PoolRoleListener() {
            @Override
            public void onRoleDataSuccess(String result) {
                Log.d("YouAiSdk", "onRoleDataSuccess: " + UserID + "level:" + Level+CoinNum);
            }
        });
    }

    /**
     * Same flow as ReportUserWhenEnterGame with call type "3"; its success log prints the SDK's
     * result string.
     */
    public static void ReportUserWhenUpgrade(String UserID, String Level, String CoinNum){
        final PoolRoleInfo roleInfo = new PoolRoleInfo();
        reportUserCommon(UserID, Level, CoinNum, roleInfo);

        roleInfo.setCallType("3");
        PoolSdkHelper.submitRoleData(roleInfo, new PoolRoleListener() {
            @Override
            public void onRoleDataSuccess(String result) {
                Log.d("YouAiSdk", "onRoleDataSuccess: " + result);
            }
        });
    }

    /**
     * Fills every role field. The caller supplies the ID, the level and the coin count, which is
     * sent as diamonds. The rest are fixed "0" or name strings, and both timestamps are the
     * current time in seconds.
     */
    private static void reportUserCommon(final String UserID, String Level, String CoinNum, PoolRoleInfo roleInfo) {
        //必须上传 区服信息无法获取也需要给默认值
        roleInfo.setRoleID(UserID);

        //选填项若无 也需要生成默认值
        roleInfo.setRoleLevel(Level);
        roleInfo.setRoleSex("0");
        roleInfo.setRoleName("无");
        roleInfo.setServerID("0");//手机渠道区服id
        roleInfo.setServerName("无");//手机渠道区服名称
        roleInfo.setCustom("0");
        // Dividing milliseconds by 1000 gives whole seconds, e.g. 12345678 becomes 12345, so the
        // creation time sent is the report time.
        roleInfo.setRoleCTime(System.currentTimeMillis() / 1000);//用户角色创建时间 秒单位
        roleInfo.setPartyName("无");//用户所在帮派名称
        roleInfo.setRoleType("无");//用户角色类型名称
        roleInfo.setRoleChangeTime(System.currentTimeMillis() / 1000);//角色变化时间 秒单位
        //获取角色当前vip等级 游戏若没有vip系统 默认传0
        roleInfo.setVipLevel("0");
        //角色当前拥有的钻石 游戏若没有钻石 传当前游戏主货币（粒子数 元宝数 金子数等）
        roleInfo.setDiamond(CoinNum);//角色当前拥有的钻石 游戏若没有钻石 传当前游戏主货币（粒子数 元宝数 金子数等）
        roleInfo.setMoneyType("金币");//传主货币货币名称 游戏货币单位不统一 状态和货币数量保持统一 别乱传
        //获取角色战力 若无战力可取一个副货币数量（没有写0）
        roleInfo.setPower(0);//获取角色战力 若无战力可取一个副货币数量（没有写0）
        //获取角色帮派id 没有写0
        roleInfo.setPartyId("0");//获取角色帮派id 没有写0
        roleInfo.setProfessionId("0");//获取角色职业id 无职业传0
        roleInfo.setProfessionName("无");//获取角色职业名称 无职业传无
        roleInfo.setReborn("0");//获取角色转生次数 无转生传0
        roleInfo.setCheckPointId("0");//获取角色当前关卡或场景id 没场景传0
        roleInfo.setCheckPointName("无");//获取角色当前关卡或场景名 无关卡传无
    }
}
