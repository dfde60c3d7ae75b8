package com.lanrato.riversdk.core.callback;

/**
 * The game's callback for an SDK call.
 */
public interface SDKCallback extends BaseCallback {
}
