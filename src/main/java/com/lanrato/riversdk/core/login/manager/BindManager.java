/*
 * Empty base for bind managers; it holds only its log tag.
 */
package com.lanrato.riversdk.core.login.manager;

/**
 * Base of a build's account bind manager.
 */
public class BindManager {
    public static final String TAG = "BindManager";
}
