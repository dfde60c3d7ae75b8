package com.lanrato.riversdk.ad;

/**
 * Handed along with an ad event (ICustomEventHandler.trackEvent); it declares nothing to call.
 */
public interface AdCallback {
}
