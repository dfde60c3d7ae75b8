/*
 * A DataMap whose string lookups call ConfigLoader.load(this) and look up again when
 * StringUtils.isEmpty reports the value empty.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * 配置文件
 */
public class SDKConfigDataMap extends DataMap {

    private static final long serialVersionUID = 1L;

    public SDKConfigDataMap(int capacity) {
        super(capacity);
    }
    
    @Override
    public String getStringData(String key) {
        String result = super.getStringData(key);
        // A key still empty after loading is returned as is, and each later lookup of it loads
        // again.
        if (StringUtils.isEmpty(result)) {
            ConfigLoader.load(this);
            result = super.getStringData(key);
        }
        return result;
    }

}
