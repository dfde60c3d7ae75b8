/*
 * Listens to tracked events and, when the remote config's condition_event block is switched on,
 * fires derived Firebase Analytics events. onTrack loads the ConditionEvent for the app context
 * and ignores the SDK's own custom_sdk_ui, custom_sdk_failed and custom_sdk_statistics events. It
 * then runs the single-condition rules for the incoming event, followed by the multi-condition
 * rules. Every derived event goes through reportNewEvent. That method logs the event to Firebase
 * and records its name through EventDao, which is the same store the multi-condition checks query.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.MultiCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.SingleCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigLoader;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

/**
 * 处理conditionEvent Firebase条件事件
 */

public class FirebaseConditionEventListener implements ITrackEventListener {
    public static final String TAG = "FirebaseConditionEventListener";

    public FirebaseConditionEventListener() {
    }

    /**
     * 处理多条件上报事件
     */
    private void handleMultiConditions(Context context, List<MultiCondition> multiConditions, Map<String, Object> eventParam) {
        LogHelper.i(TAG, "handleMultiConditions");
        // A null or empty list ends the pass with nothing reported. The multi-condition rules
        // never read eventParam.
        if (multiConditions == null || multiConditions.isEmpty()) {
            LogHelper.i(TAG, "there is no multi condition.");
            return;
        }

        // A rule fires only when every event in its condition list has been recorded in EventDao,
        // and only while RiverDataMonitor does not yet count its report name as reported. Rules
        // with a null or empty list never fire.
        for (MultiCondition condition : multiConditions) {
            List<String> conditionList = condition.getConditions();
            if (conditionList == null || conditionList.isEmpty()) {
                continue;
            }
            //遍历所有条件事件，有未上报的说明未达成条件 跳过
            boolean isAllEventReport = true;
            for (String eventName : conditionList) {
                if (!EventDao.getInstance().hasReportedEvent(context, eventName)) {
                    isAllEventReport = false;
                    break;
                }
            }
            if (!isAllEventReport) {
                continue;
            }

            String reportName = condition.getReportName();
            //已经触发上报过不再上报
            if (RiverDataMonitor.getInstance().hasReportedEvent(reportName)) {
                continue;
            }
            reportNewEvent(context, reportName);
        }
    }

    /**
     * 处理单条件上报事件
     * 支持repeat repeat=1 表示当前事件是否可以多次上报
     * 数字条件：事件参数值大于等于条件值时上报
     */
    private void handleSingleConditions(Context context, String eventName, List<SingleCondition> singleConditions, Map<String, Object> eventParam) {
        LogHelper.i(TAG, "handleSingleConditions eventName=" + eventName);
        if (singleConditions == null || singleConditions.size() == 0) {
            LogHelper.i(TAG, "there is no single condition.");
            return;
        }

        for (SingleCondition singleCondition : singleConditions) {
            // Only rules whose event name equals the tracked event are considered. A null
            // eventName throws here, and onTrack swallows the exception.
            if (!eventName.equals(singleCondition.getEventName())) {
                continue;
            }

            // Any repeat value other than the exact string "1" means the rule fires at most once.
            boolean isRepeat = "1".equals(singleCondition.getRepeat());

            String condition = singleCondition.getCondition();
            String reportName = singleCondition.getReportName();
            boolean isReported = RiverDataMonitor.getInstance().hasReportedEvent(reportName);
            try {
                // A numeric condition is a threshold on the value stored in eventParam under the
                // event's own name. Example: condition "3" with value "5" reports, since 5 >= 3,
                // while value "2" is skipped. A non-integer condition jumps to the catch below.
                int conditionValue = Integer.parseInt(condition);
                // The value must be a String. Any other type throws ClassCastException, which is
                // not caught here and ends the whole onTrack pass.
                String value = (String) eventParam.get(eventName);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                int paramValue = -1;
                try {
                    paramValue = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }
                // Skips when the value is below the threshold, or when the rule is non-repeating
                // and its report name was already reported.
                if (paramValue < conditionValue || (!isRepeat && isReported)) {
                    continue;
                }
                reportNewEvent(context, reportName);

            } catch (NumberFormatException e) {
                // Here the condition is read as another event name. Example: condition "level_up"
                // fires reportName only once level_up has been reported, and fires again on later
                // matches only when repeat is "1".
                LogHelper.w(TAG, "the condition is not number!");
                //condition是other event_name 先确认event_name有上报,未重复则上报，重复按repeat控制上报
                if (RiverDataMonitor.getInstance().hasReportedEvent(condition)) {
                    if (isRepeat || !isReported) {
                        reportNewEvent(context, reportName);
                    }
                }
            }
        }
    }

    /**
     * 上报新事件同时存储上报状态
     */
    private void reportNewEvent(Context context, String reportName) {
        // A null or empty report name is logged and dropped, so a misconfigured rule neither
        // reaches Firebase nor gets recorded.
        if (TextUtils.isEmpty(reportName)) {
            LogHelper.w(TAG, "reportName is null, please check remoteconfig json！！");
            return;
        }
        LogHelper.w(TAG, "report new event name=" + reportName);
        // Derived events carry no parameters.
        FirebaseAnalytics.getInstance(context).logEvent(reportName, new Bundle());
        //存储事件上报状态
        EventDao.getInstance().recordEvent(context, reportName);
    }

    @Override
    public void onTrack(String eventName, Map<String, Object> eventParam) {
        Context context = RiverSDKApplicationProxy.getContext();
        ConditionEvent conditionEvent = RemoteConfigLoader.getInstance().getConditionEvent(context);
        // These SDK-internal events never drive condition rules.
        if ("custom_sdk_ui".equals(eventName) || "custom_sdk_failed".equals(eventName) || "custom_sdk_statistics".equals(eventName)) {
            return;
        }
        //conditionEvent为空不处理
        if (conditionEvent == null) {
            return;
        }

        String isWork = conditionEvent.getIsWork();
        // Only the exact string "1" turns the feature on; null or any other value disables it.
        if (!"1".equals(isWork)) {
            LogHelper.i(TAG, "remoteconfig condition_event isWork=0");
            return;
        }

        List<SingleCondition> singleConditions = conditionEvent.getSingleConditions();
        List<MultiCondition> multiConditions = conditionEvent.getMultiConditions();

        // Exceptions from either pass are printed and dropped, so they never reach the caller. A
        // throw also skips every rule after it, including the whole multi-condition pass when the
        // single pass fails.
        try {
            handleSingleConditions(context, eventName, singleConditions, eventParam);
            handleMultiConditions(context, multiConditions, eventParam);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
