/*
 * Lets the game look up layout ids, view ids and strings by name. It takes (name, Context) and
 * passes them on to ResourceUtils in its (Context, name) order. A name that isn't found gives 0
 * for the id lookups, while GetStringByName throws Resources.NotFoundException.
 */
package com.jalderio.mgame.util;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Resource lookups by name for the game's side; the arguments are (name, Context).
 */
public class Util {
    public static final String TAG = "Util";

    public static int GetLayoutIdByName(String name, Context context) {
        return ResourceUtils.getLayoutId(context, name);
    }

    public static int GetIdByName(String name, Context context) {
        return ResourceUtils.getResourceId(context, name);
    }

    public static String GetStringByName(String name, Context context) {
        return ResourceUtils.getString(context, name);
    }
}
