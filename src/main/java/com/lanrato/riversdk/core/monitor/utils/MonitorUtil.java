/*
 * Filters repeated clicks on the same view by keeping the time of the last accepted click in a
 * view tag.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 数据收集工具类
 */
public class MonitorUtil {

    /**
     * 通过tag设置view的timestamp，判断阈值500ms为短时间内连续点击导致的重复点击，需要过滤
     */
    public static boolean isDoubleClick(View v) {
        boolean dup = false;
        if (v != null) {
            try {
                long tm = System.currentTimeMillis();
                String oldTs = (String) v.getTag(ResourceUtils.getResourceId(v.getContext(), "river_data_monitor_tag_view_onclick_timestamp"));
                if (!TextUtils.isEmpty(oldTs)) {
                    // Example: clicks at 1000, 1300 and 1600 ms. The click at 1300 is a duplicate
                    // because 300 < 500, and it does not refresh the tag, so 1600 is measured from
                    // 1000 and passes.
                    if (tm - Long.parseLong(oldTs) < 500) {
                        dup = true;
                        return dup;
                    }
                }
                //再次设置timestamp
                v.setTag(ResourceUtils.getResourceId(v.getContext(), "river_data_monitor_tag_view_onclick_timestamp"), String.valueOf(tm));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dup;
    }
}
