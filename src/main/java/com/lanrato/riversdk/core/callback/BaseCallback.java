/*
 * Callback that receives a result code with string key/value parameters.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

public interface BaseCallback {
    void onResult(int code, Map<String, String> params);
}
