/*
 * Collects SDK analytics calls behind one process-wide singleton and forwards each one to a
 * TrackEventHandler built from the analytics that the enabled trackers supply. Until init has run,
 * that handler is null and every track method returns without doing anything. init also registers
 * activity lifecycle callbacks. Their foreground and background notifications drive a play-time
 * timer on a dedicated HandlerThread, which calls trackPlayTime after each three minutes of
 * foreground time and carries an unfinished period across a trip to the background through
 * EventDao. Some calls are filtered before forwarding: dollar events by remote config, network
 * timings by interceptors, UI shows by an ignore list, and active days by range.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.DollarEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigLoader;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SdkConfig;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.handler.EmptyCustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.ICustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.Tracker;
import com.lanrato.riversdk.core.monitor.tracker.TrackerProvider;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class RiverDataMonitor implements IRiverDataMonitor {

    /**
     * trackUserActiveDays forwards only days in the range 1 to 7; values outside it are dropped.
     */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7;
    // 最多上报一元事件的次数
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100;

    public static final String TAG = "RiverDataMonitor";

    /**
     * A full play-time period is 1000 * 60 * 3 = 180000 ms, three minutes of foreground time.
     */
    private static final long TRACK_PLAY_TIME_INTERVAL = 1000 * 60 * 3;
    private static final int MSG_TRACK_PLAY_TIME = 0x37;

    /**
     * 统一管理sdk Tracker
     */
    private Map<String, Tracker> trackerMap = new HashMap<>();

    /**
     * Stays null until init(Context, List) runs, and every forwarding method checks it first, so
     * calls made before init are silently dropped.
     */
    private IEventHandler mTrackEventHandler;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile RiverDataMonitor instance = null;

    private RiverDataMonitor() {
    }

    private Context mContext;
    private boolean mInited;
    /**
     * Held in an AtomicReference because it is replaced on the main thread at each return to the
     * foreground and may be read from any thread through getPlayId.
     */
    private AtomicReference<String> mPlayId = new AtomicReference<>();
    private HandlerThread mTrackPlayTimeThread;
    private Handler mTrackPlayTimeHandler;
    /**
     * Wall-clock start of the current play-time period, which onBackground measures against.
     */
    private long mLastTrackPlayTime;
    /**
     * Delay before the next play-time tick; shortened on return to the foreground by the time
     * already spent in the period, then reset to the full period after each tick.
     */
    private long mInterval = TRACK_PLAY_TIME_INTERVAL;
    private List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new ArrayList<>();
    /**
     * Substrings of class names whose UI show events are suppressed; it only grows, since this
     * class only ever adds to it.
     */
    private Set<String> mIgoreShowUINameSet = new HashSet<>();
    private String mGameVersion = "";

    /**
     * The lock is taken only while the instance is still null, so later calls read the field
     * without synchronizing.
     */
    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * 注册并初始化已启用的tracker
     */
    private void registerTrackers(Context context) {
        List<Tracker> trackers = Arrays.asList(
                TrackerProvider.APPSFLYER,
                TrackerProvider.FIREBASE
        );

        for (Tracker tracker : trackers) {
            // 只初始化已启用的tracker
            if (tracker.isEnable()) {
                trackerMap.put(tracker.getName(), tracker);
                tracker.init(context);
            }
        }
    }

    /**
     * 收集Tracker提供的默认埋点分析，每个Tracker提供一个Analytics
     */
    public void init(Context context) {
        registerTrackers(context);
        List<IRiverDataAnalytics> analyticsList = new ArrayList<>();
        for (String key : trackerMap.keySet()) {
            Tracker tracker = trackerMap.get(key);
            analyticsList.add(tracker.provideDefaultAnalytics());
        }
        init(context, analyticsList);
    }

    /**
     * Runs its body only once, guarded by mInited; later calls, including those with a different
     * analytics list, change nothing. It stores the application context rather than the given one.
     */
    public void init(Context context, List<IRiverDataAnalytics> analysisList) {
        if (!mInited) {
            mContext = context.getApplicationContext();
            mTrackEventHandler = new TrackEventHandler(mContext, analysisList);
            mLastTrackPlayTime = System.currentTimeMillis();
            // Lifecycle callbacks exist only from API 14 on; below that no foreground or
            // background notifications arrive, so the play-time timer is never scheduled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                        new RiverDataLifeCallback(mAppStatusListener));

                ((Application) context.getApplicationContext())
                        .registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
            }
            // The handler thread is started before its looper is requested, because getLooper
            // waits for a started thread's looper; the lifecycle callbacks post to this handler
            // when the app comes to the foreground.
            mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
            mTrackPlayTimeThread.start();
            mTrackPlayTimeHandler = new PlayTimeHandler(mTrackPlayTimeThread.getLooper());
            WebOperationsDao.getInstance().init(mContext);
            mInited = true;
        }
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener listener) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.registerTrackEventListener(listener);
        }
    }

    @Override
    public void setGameVersion(String version) {
        LogHelper.i(TAG, "gameVersion=" + version);
        this.mGameVersion = version;
    }

    @Override
    public String getGameVersion() {
        return mGameVersion;
    }

    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        if (interceptor != null) {
            mTrackNetworkInterceptors.add(interceptor);
        }
    }

    /**
     * The number of reports is ceil(dollars / base), where base comes from remote config. Example:
     * 4.99 dollars with base 1 gives 5 reports, and 250 dollars with base 1 gives 250, capped to
     * 100. A base of "0" makes the float division infinite, which casts to Integer.MAX_VALUE and
     * is then capped to 100. A negative base gives no reports, and a non-numeric base throws
     * NumberFormatException, which is caught and printed.
     */
    @Override
    public void trackNDollars(float dollars) {
        LogHelper.i(TAG, "trackNDollars dollars=" + dollars);
        if (null == mTrackEventHandler) {
            return;
        }
        ConditionEvent conditionEvent =
                RemoteConfigLoader.getInstance().getConditionEvent(mContext);
        if (null == conditionEvent || dollars <= 0) {
            return;
        }
        DollarEvent dollarEvent = conditionEvent.getDollarEvent();
        // The dollar event is reported only when the remote config marks it with the string "1".
        if (null == dollarEvent || !"1".equals(dollarEvent.getIsWork())) {
            return;
        }
        try {
            int times = (int) Math.ceil(
                    (dollars * 1.0f) / Integer.valueOf(dollarEvent.getBase()).intValue());
            LogHelper.i("RiverDataMonitor", "一元事件需要上报的次数为" + times + "次");

            if (times > MAX_REPORT_DOLLAR_EVENT_TIMES) {
                times = MAX_REPORT_DOLLAR_EVENT_TIMES;
            }

            final int finalTimes = times;
            // The repeated reports run on the TaskExecutor rather than the calling thread, and
            // each one passes the full dollar amount, not a share of it.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < finalTimes; i++) {
                        mTrackEventHandler.trackNDollars(dollars);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from RiverDataLifeCallback when the app moves between foreground and background.
     * Together with PlayTimeHandler it keeps one pending tick while in the foreground and none
     * while in the background.
     */
    private RiverDataLifeCallback.AppStatusListener mAppStatusListener =
            new RiverDataLifeCallback.AppStatusListener() {
                @Override
                public void onForeground(boolean isLaunch) {
                    LogHelper.i(TAG, "onForeground isLaunch=" + isLaunch);
                    // A new play id is generated on every return to the foreground, at launch as
                    // well as on later returns.
                    generatePlayId();
                    long throughTime = EventDao.getInstance().getThroughTimeInPeroid(mContext);
                    // Example: if the app went to the background 100 s into a period, the next
                    // tick is scheduled for 80 s later, and the period start is backdated by 100 s
                    // so that a later onBackground measures the whole period.
                    mInterval = TRACK_PLAY_TIME_INTERVAL - throughTime;
                    mLastTrackPlayTime = System.currentTimeMillis() - throughTime;
                    mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);

                    // At launch no app_foreground event is sent; only later returns to the
                    // foreground report it.
                    if (!isLaunch) {
                        trackEvent("custom_sdk_statistics",
                                "app_foreground",
                                new HashMap<String, Object>());
                    }
                }

                @Override
                public void onBackground() {
                    // This measures the current period's play time since the last tick or the
                    // return to the foreground. onForeground subtracts it from the next interval.
                    long throughTime = System.currentTimeMillis() - mLastTrackPlayTime;
                    LogHelper.i(TAG, "onBackground Current period through time=" + throughTime
                            / 1000 + "s");
                    // The pending tick is removed so that time spent in the background is not
                    // counted toward play time.
                    mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);
                    EventDao.getInstance().saveThroughTimeInPeriod(mContext, throughTime);
                    trackEvent("custom_sdk_statistics",
                            "app_background",
                            new HashMap<String, Object>());
                }
            };

    /**
     * The id is EncryptUtils' output for the app id joined with the current time in milliseconds,
     * so it differs for each foreground session.
     */
    private void generatePlayId() {
        String appId = SdkConfig.getInstance().getAppId();
        mPlayId.set(EncryptUtils.encrypt(appId + System.currentTimeMillis()));
        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }

    @Override
    public String getPlayId() {
        return mPlayId.get();
    }

    /**
     * Runs on the play-time HandlerThread. Each tick reports play time, starts a new full period
     * and reposts itself, so ticks repeat every three minutes until onBackground removes the
     * pending message.
     */
    private class PlayTimeHandler extends Handler {

        public PlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (MSG_TRACK_PLAY_TIME == message.what) {
                LogHelper.i(TAG, "trackPlayTime interval time=" + mInterval / 1000 + "s");
                trackPlayTime();
                mLastTrackPlayTime = System.currentTimeMillis();
                mInterval = TRACK_PLAY_TIME_INTERVAL;
                sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
            }
        }
    }

    @Override
    public void trackSDKInit() {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackSDKInit();
        }
    }

    @Override
    public void trackShowPrivacy() {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackShowPrivacy();
        }
    }

    /**
     * Also called by PlayTimeHandler on its own thread, not only by outside callers.
     */
    @Override
    public void trackPlayTime() {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackPlayTime();
        }
    }

    /**
     * Days outside the range 1 to 7 are dropped here and never reach the handler.
     */
    @Override
    public void trackUserActiveDays(int days) {
        if (null != mTrackEventHandler) {
            if (days <= 0 || days > MAX_REPORT_ACTIVE_DAYS) {
                return;
            }
            mTrackEventHandler.trackUserActiveDays(days);
        }
    }

    @Override
    public void trackWebLoadError(final String url, final String errStr, final int errorCode) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackWebLoadError(url, errStr, errorCode);
        }
    }

    @Override
    public void trackSDKRegister(final UserType userType) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackSDKRegister(userType);
        }
    }

    @Override
    public void trackFirstPurchase(final PurchaseInfo purchaseInfo) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackFirstPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackBindCallback(final String account) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackBindCallback(account);
        }
    }

    @Override
    public void trackViewClick(final Object activityClass, final View view) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackViewClick(activityClass, view);
        }
    }

    @Override
    public void trackCallBind(final String activityName) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackCallBind(activityName);
        }
    }

    @Override
    public void trackCallPurchase(final PurchaseInfo purchaseInfo) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackCallPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackCallLogin(String activityName) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackCallLogin(activityName);
        }
    }

    @Override
    public void trackConcretePurchase(final PurchaseInfo purchaseInfo, final String concrete) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, concrete);
        }
    }

    @Override
    public void trackLoginCallback(final String loginResult) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackLoginCallback(loginResult);
        }
    }

    @Override
    public void trackLoginFailed(final UserType userType, final int errorCode,
                                 final String error) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackLoginFailed(userType, errorCode, error);
        }
    }

    @Override
    public void trackRegisterFailed(final int errorCode, final String errorMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackRegisterFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void trackPurchaseFailed(final PurchaseInfo purchaseInfo,
                                    final PlatformInfo.Platform platform,
                                    final int errCode, final String errMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, errCode, errMsg);
        }
    }

    @Override
    public void trackAddServerFailed(final RoleInfo roleInfo, final int errCode,
                                     final String errMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackAddServerFailed(roleInfo, errCode, errMsg);
        }
    }

    @Override
    public void trackUserCenter(final String extraMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackUserCenter(extraMsg);
        }
    }

    @Override
    public void trackBindCallback(final Map<String, Object> params) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackBindCallback(params);
        }
    }

    @Override
    public void trackLoginCallback(final Map<String, Object> params) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackLoginCallback(params);
        }
    }

    @Override
    public void trackUseLoginCache(final String activityName, final Map<String, Object> params) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackUseLoginCache(activityName, params);
        }
    }

    @Override
    public void trackPurchaseFailed(final PurchaseInfo purchaseInfo,
                                    final PlatformInfo.Platform platform,
                                    final Map<String, Object> params) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, params);
        }
    }

    @Override
    public void trackAddServer(final RoleInfo roleInfo) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackAddServer(roleInfo);
        }
    }

    @Override
    public void trackShare(final SocialType socialType, final String extraMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackShare(socialType, extraMsg);
        }
    }

    @Override
    public void trackInvite(final SocialType socialType, final String extraMsg) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackInvite(socialType, extraMsg);
        }
    }

    @Override
    public void trackGameEvent(final String category, final String action, final String label) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackGameEvent(category, action, label);
        }
    }

    /**
     * A null params map skips the report entirely. The url entry is cast to String, so a value of
     * another type throws ClassCastException. The report is dropped as soon as any interceptor,
     * checked in the order they were added, matches the url. A map without a url is reported
     * without consulting the interceptors.
     */
    @Override
    public void trackNetWorkLoadTime(final Map<String, Object> params) {
        if (null != mTrackEventHandler && null != params) {
            String url = (String) params.get("url");
            if (url != null) {
                // 被拦截器拦截的请求不上报
                for (TrackNetworkInterceptor interceptor : mTrackNetworkInterceptors) {
                    if (interceptor.intercept(url)) {
                        return;
                    }
                }
            }
            mTrackEventHandler.trackNetWorkLoadTime(params);
        }
    }

    @Override
    public void trackWebLoadTime(final Map<String, Object> params) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackWebLoadTime(params);
        }
    }

    @Override
    public void trackEvent(final String category, final String action, final String label) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackEvent(category, action, label);
        }
    }

    @Override
    public void trackEvent(final String category, final String action) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackEvent(category, action);
        }
    }

    @Override
    public void trackEvent(final String category, final Map<String, Object> params) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackEvent(category, params);
        }
    }

    @Override
    public void trackEvent(String category, String action, Map<String, Object> params) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackEvent(category, action, params);
        }
    }

    /**
     * Returns false before init, so that case cannot be told apart from an event that has not been
     * reported yet.
     */
    @Override
    public boolean hasReportedEvent(String eventName) {
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.hasReportedEvent(eventName);
        }
        return false;
    }
    
    /**
     * Before init this returns a no-op handler rather than null, so callers can chain calls on the
     * result without a null check.
     */
    @Override
    public ICustomEventHandler withAnalytics(IRiverDataAnalytics analytics) {
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.withAnalytics(analytics);
        } else {
            return new EmptyCustomEventHandler();
        }
    }

    /**
     * The match is by substring of the fully qualified class name, so an entry such as a simple
     * class name also suppresses any class whose name contains it. A null ui skips the ignore list
     * and is still forwarded.
     */
    @Override
    public void trackUIShow(Object ui) {
        if (null == mTrackEventHandler) {
            return;
        }
        for (String ignoreName : mIgoreShowUINameSet) {
            if (null != ui && ui.getClass().getName().contains(ignoreName)) {
                return;
            }
        }
        mTrackEventHandler.trackUIShow(ui);
    }

    /**
     * Entries are added to the existing set rather than replacing it; a null argument is ignored.
     */
    @Override
    public void addIgoreUIShowList(Set<String> activityNames) {
        if (null != activityNames) {
            mIgoreShowUINameSet.addAll(activityNames);
        }
    }

    /**
     * Returns the internal map itself rather than a copy, so changes made by callers affect this
     * monitor's registry.
     */
    public Map<String, Tracker> getTrackers() {
        return trackerMap;
    }

}
