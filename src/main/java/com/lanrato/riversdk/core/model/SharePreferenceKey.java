package com.lanrato.riversdk.core.model;

/**
 * Base of the SharedPreferences key holders.
 */
public class SharePreferenceKey {
}
