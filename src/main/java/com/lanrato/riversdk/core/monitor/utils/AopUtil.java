/*
 * Static helpers that turn an Android View into the fields of a click-tracking record.
 * injectClickInfo is the entry point: it resolves the hosting Activity, the view's id string, a
 * short type name and a text label, and writes them into the caller's map. Type names go through
 * getViewType, which swaps a platform or support-library class name for a short label but keeps
 * app-defined class names. Text comes from the view itself or, for containers, from traverseView,
 * which walks visible descendants and joins their getViewText results with "-". Several lookups
 * read view tags keyed by resource ids that ResourceUtils resolves by name.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class AopUtil {

    /**
     * 从View中尝试获取当前view所在的Activity
     */
    public static Activity getActivityFromContext(Context context, View v) {
        if (context == null) {
            return null;
        }
        try {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context activityContext = context;
                // Unwraps ContextWrapper layers through getBaseContext until an Activity appears
                // or the chain ends. Example: a ContextThemeWrapper around an Activity yields that
                // Activity; a chain with no Activity returns null.
                while (!(activityContext instanceof Activity) && (activityContext instanceof ContextWrapper)) {
                    activityContext = ((ContextWrapper) activityContext).getBaseContext();
                }
                if (activityContext instanceof Activity) {
                    return (Activity) activityContext;
                }
            } else if (v != null) {
                // The view tag is only consulted when the context is neither an Activity nor a
                // ContextWrapper. A wrapper chain without an Activity never reaches this fallback.
                Object tag = v.getTag(ResourceUtils.getResourceId(context, "river_data_monitor_tag_view_activity"));
                if (tag != null && tag instanceof Activity) {
                    return (Activity) tag;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null instead of throwing when the class is absent, so callers can probe for
     * support-library and AndroidX classes that may not be on the classpath.
     */
    private static Class<?> getClassByName(String className) {
        Class c = null;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return c;
    }

    /**
     * 获取checkbox类型控件的text
     */
    public static String getCompoundButtonText(View v) {
        // "UNKNOWN" is returned when the view lacks getTextOn/getTextOff; styled text is reported
        // as its plain string.
        String text = "UNKNOWN";
        try {
            // A view that is not a CompoundButton fails the cast and also leaves "UNKNOWN". A
            // getTextOn or getTextOff that returns null makes the result null rather than
            // "UNKNOWN".
            CompoundButton compoundButton = (CompoundButton) v;
            Method method = null;
            if (compoundButton.isChecked()) {
                method = v.getClass().getMethod("getTextOn");
            } else {
                method = v.getClass().getMethod("getTextOff");
            }

            text = Objects.toString(method.invoke(v), null);

        } catch (Exception ex) {

        }
        return text;
    }

    /**
     * 获取view所在的fragment实例
     */
    public static Object getFragmentFromView(View v) {
        try {
            if (v != null) {
                String fragmentName = (String) v.getTag(ResourceUtils.getResourceId(v.getContext(), "river_data_monitor_tag_view_fragment_name"));
                String fragmentName2 = (String) v.getTag(ResourceUtils.getResourceId(v.getContext(), "river_data_monitor_tag_view_fragment_name2"));
                //优先使用fragmentName2
                fragmentName = TextUtils.isEmpty(fragmentName2) ? fragmentName : fragmentName2;
                // The second tag wins whenever it is non-empty. The result is a fresh instance
                // made with the named class's no-argument constructor, not the fragment object
                // holding the view. Any failure, such as an unknown class, a non-String tag or no
                // accessible constructor, returns null.
                if (!TextUtils.isEmpty(fragmentName)) {
                    return Class.forName(fragmentName).newInstance();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefixes of package names treated as platform or support-library widgets. They are stored
     * with "##" in place of dots, the same form isOSViewByPackage converts names into before
     * comparing.
     */
    private static ArrayList<String> sOSViewPackage = new ArrayList<String>() {
        {
            //view osview packet
            add("android##widget");
            add("android##support##v7##widget");
            add("android##support##design##widget");
            add("android##support##text##emoji##widget");
            add("androidx##appcompat##widget");
            add("androidx##emoji##widget");
            add("androidx##cardview##widget");
            add("com##google##android##material");
        }
    };

    /**
     * 根据view的包名判断是否是osview
     */
    private static boolean isOSViewByPackage(String name) {
        boolean ret = false;
        if (!TextUtils.isEmpty(name)) {
            // Example: "androidx.appcompat.widget.AppCompatButton" becomes
            // "androidx##appcompat##widget##AppCompatButton", which starts with
            // "androidx##appcompat##widget", so it counts as an OS view.
            name = name.replace(".", "##");
            for (String pkg : sOSViewPackage) {
                if (name.startsWith(pkg)) {
                    ret = true;
                    break;
                }
            }

        }
        return ret;

    }

    /**
     * 通过包名判断是否是os view，如果是osview，则使用osViewName作为view_type，否则使用原类名
     */
    public static String getViewType(String type, String osViewName) {
        // osViewName is returned only when type is a non-empty class from an OS package and
        // osViewName is non-empty; otherwise type wins. Example: ("android.widget.Button",
        // "Button") gives "Button", while ("my.pkg.MyButton", "Button") keeps the full class name.
        // An empty or null type returns osViewName as given.
        if (!TextUtils.isEmpty(type)) {
            if (TextUtils.isEmpty(osViewName)) {
                osViewName = type;
            }
            //包名不是提供给OS的组件
            else if (!isOSViewByPackage(type)) {
                osViewName = type;
            }
        }
        return osViewName;
    }

    /**
     * 根据view的生成类型，确定view的类型名（OS兼容处理后）
     */
    public static String getViewTypeByReflect(View v) {
        // getCanonicalName is null for anonymous and local classes. In that case a matched branch
        // yields the short label through getViewType, and an unmatched view yields null.
        String viewType = v.getClass().getCanonicalName();
        Class cls = null;
        // The platform Switch is tested first, then the support SwitchCompat, then the AndroidX
        // one; any class missing from the classpath is skipped. Views matching none keep their
        // class name.
        cls = getClassByName("android.widget.Switch");
        if (cls != null && cls.isInstance(v)) {
            viewType = getViewType(viewType, "Switch");
        } else {
            cls = getClassByName("android.support.v7.widget.SwitchCompat");
            if (cls != null && cls.isInstance(v)) {
                viewType = getViewType(viewType, "SwitchCompat");
            } else {
                cls = getClassByName("androidx.appcompat.widget.SwitchCompat");
                if (cls != null && cls.isInstance(v)) {
                    viewType = getViewType(viewType, "SwitchCompat");
                }
            }
        }

        return viewType;
    }

    /**
     * 根据view的生成类型，确定view的类型名（OS兼容处理后）
     */
    public static String getViewGroupTypeByReflect(View v) {
        String viewType = v.getClass().getCanonicalName();
        Class cls = null;
        // Uses the same probing for CardView and NavigationView across the support library,
        // AndroidX and Material packages. Only these four classes get short labels.
        cls = getClassByName("android.support.v7.widget.CardView");
        if (cls != null && cls.isInstance(v)) {
            viewType = getViewType(viewType, "CardView");
        } else {
            cls = getClassByName("androidx.cardview.widget.CardView");
            if (cls != null && cls.isInstance(v)) {
                viewType = getViewType(viewType, "CardView");
            } else {
                cls = getClassByName("android.support.design.widget.NavigationView");
                if (cls != null && cls.isInstance(v)) {
                    viewType = getViewType(viewType, "NavigationView");
                } else {
                    cls = getClassByName("com.google.android.material.navigation.NavigationView");
                    if (cls != null && cls.isInstance(v)) {
                        viewType = getViewType(viewType, "NavigationView");
                    }
                }
            }
        }

        return viewType;
    }

    /**
     * 从view的text或者content_discription中获取文本，来间接标识view
     *
     * @param v:view本身
     */
    public static String getViewText(View v) {
        //EditText不上报文本
        if (v instanceof EditText) {
            // Text typed into an EditText is never returned.
            return "";
        }
        CharSequence viewText = null;
        try {
            Class cls = null;
            try {
                // The support-library SwitchCompat is preferred; the AndroidX class is looked up
                // only when the support one is absent.
                cls = Class.forName("android.support.v7.widget.SwitchCompat");
            } catch (Exception cnf) {
            }
            if (cls == null) {
                try {
                    cls = Class.forName("androidx.appcompat.widget.SwitchCompat");
                } catch (Exception cnf) {
                }
            }

            // SwitchCompat and ToggleButton must be tested before Button and TextView. Both are
            // TextView subclasses whose label comes from getTextOn or getTextOff according to the
            // checked state, not from getText.
            if (v instanceof CheckBox) { //CheckBox
                viewText = ((CheckBox) v).getText();
            } else if (cls != null && cls.isInstance(v)) {//SwitchCompat
                CompoundButton cb = (CompoundButton) v;
                Method m;
                if (cb.isChecked()) {
                    m = v.getClass().getMethod("getTextOn");
                } else {
                    m = v.getClass().getMethod("getTextOff");
                }
                viewText = (CharSequence) m.invoke(v);
            } else if (v instanceof RadioButton) { //RadioButton,
                viewText = ((RadioButton) v).getText();
            } else if (v instanceof ToggleButton) {//ToggleButton，
                ToggleButton btn = (ToggleButton) v;
                if (btn.isChecked()) {
                    viewText = btn.getTextOn();
                } else {
                    viewText = btn.getTextOff();
                }
            } else if (v instanceof Button) { //Button
                viewText = ((Button) v).getText();
            } else if (v instanceof android.widget.CheckedTextView) { //CheckedTextView
                viewText = ((android.widget.CheckedTextView) v).getText();
            } else if (v instanceof TextView) { //TextView
                viewText = ((TextView) v).getText();
            } else if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                // ImageView has no text, so its content description stands in.
                viewText = TextUtils.isEmpty(imageView.getContentDescription()) ? null : imageView.getContentDescription().toString();
            } else { //其他类型上报content_desc兜底

                viewText = v.getContentDescription();
            }
            //all类型上报hint兜底
            if (TextUtils.isEmpty(viewText) && v instanceof TextView) {
                viewText = ((TextView) v).getHint();
            }
            // This method never returns null: empty text and any exception both give "".
            if (!TextUtils.isEmpty(viewText)) {
                return viewText.toString();
            } else {
                viewText = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            viewText = "";
        }

        return viewText.toString();
    }

    /**
     * 获取view的id字符串，优先读取tag中的id，否则使用资源名
     */
    public static String getViewId(View v) {
        String retId = null;
        try {
            // A String in the id tag overrides the resource name. A non-String tag throws, the
            // exception is swallowed, and the method returns null.
            retId = (String) v.getTag(ResourceUtils.getResourceId(v.getContext(), "river_data_monitor_tag_view_id"));
            if (TextUtils.isEmpty(retId)) {
                if (v.getId() != View.NO_ID) {
                    // getResourceEntryName gives the bare name, e.g. "submit" for R.id.submit. An
                    // id with no resource entry throws and leaves the tag's null or empty value as
                    // the result.
                    retId = v.getContext().getResources().getResourceEntryName(v.getId());
                }
            }
        } catch (Exception e) {
        }
        return retId;
    }

    /**
     * view标识筛选与保存
     *
     * @param eventData：需要填充的eventdata，
     * @param view：被点击的view，
     * @return 是否有效的标识
     */
    public static boolean injectClickInfo(Object track_object, View view, Map<String, Object> eventData, boolean ignoreCheckbox) {
        // The map is left untouched only for a null view or a null map.
        if (view == null || eventData == null) {
            return false;
        }

        Activity activity = getActivityFromContext(view.getContext(), view);

        // view_id and screen_name are written before the type checks, so a later false return
        // still leaves them in eventData.
        String retId = getViewId(view);
        if (!TextUtils.isEmpty(retId)) {
            eventData.put("view_id", retId);
        }

        if (activity != null) {
            eventData.put("screen_name", activity.getClass().getSimpleName());
        }

        String retType = view.getClass().getCanonicalName();
        CharSequence retText = "";

        // ignoreCheckbox filters the checkable controls. When it is false, CheckBox and
        // RadioButton count only while checked, and ToggleButton, other CompoundButtons and
        // RatingBar are always rejected. As in getViewText, these Button subclasses must be tested
        // before Button and TextView.
        if (view instanceof CheckBox) { //CheckBox
            if (ignoreCheckbox || ((CheckBox) view).isChecked()) {
                retType = getViewType(retType, "CheckBox");
                retText = ((CheckBox) view).getText();
            } else {
                return false;
            }
        } else if (view instanceof RadioButton) { //RadioButton,
            if (ignoreCheckbox || ((RadioButton) view).isChecked()) {
                retType = getViewType(retType, "RadioButton");
                retText = ((RadioButton) view).getText();
            } else {
                return false;
            }
        } else if (view instanceof ToggleButton) {//ToggleButton
            if (ignoreCheckbox) {
                retType = getViewType(retType, "ToggleButton");
                retText = getCompoundButtonText(view);
            } else {
                return false;
            }
        } else if (view instanceof CompoundButton) {// CompoundButton
            if (ignoreCheckbox) {
                // Other CompoundButtons, such as Switch, get their short labels through reflection
                // probing.
                retType = getViewTypeByReflect(view);
                retText = getCompoundButtonText(view);
            } else {
                return false;
            }
        } else if (view instanceof Button) { //Button
            retType = getViewType(retType, "Button");
            retText = ((Button) view).getText();
        } else if (view instanceof android.widget.CheckedTextView) { //CheckedTextView
            retType = getViewType(retType, "CheckedTextView");
            retText = ((android.widget.CheckedTextView) view).getText();
        } else if (view instanceof TextView) { //TextView
            retType = getViewType(retType, "TextView");
            retText = ((TextView) view).getText();
        } else if (view instanceof ImageView) { //ImageView
            retType = getViewType(retType, "ImageView");
            ImageView img = (ImageView) view;
            retText = TextUtils.isEmpty(img.getContentDescription()) ? null : img.getContentDescription().toString();
        } else if (view instanceof RatingBar) { //RatingBar
            if (ignoreCheckbox) {
                retType = getViewType(retType, "RatingBar");
                // The rating is reported as text, e.g. 3.5 becomes "3.5"; SeekBar progress below
                // is handled the same way.
                retText = String.valueOf(((RatingBar) view).getRating());
            } else {
                return false;
            }
        } else if (view instanceof SeekBar) { //SeekBar
            retType = getViewType(retType, "SeekBar");
            retText = String.valueOf(((SeekBar) view).getProgress());
        } else if (view instanceof Spinner) { //Spinner
            retType = getViewType(retType, "Spinner");
            retText = null;
            try {
                //对Spinner，遍历子view
                StringBuilder sb = new StringBuilder();
                // traverseView ends every piece with "-", so the last character is cut. Example:
                // children "Red" and "Blue" give "Red-Blue-", which is reported as "Red-Blue".
                retText = traverseView(sb, (ViewGroup) view);
                //去除尾部多余字符
                if (!TextUtils.isEmpty(retText))
                    retText = retText.toString().substring(0, retText.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view instanceof ViewGroup) {
            retType = getViewGroupTypeByReflect(view);
            //优先使用contentDescription
            retText = view.getContentDescription();
            if (TextUtils.isEmpty(retText)) {
                try {
                    //对于viewgroup，遍历子view
                    StringBuilder sb = new StringBuilder();
                    // Uses the same trimming as Spinner. A failure leaves retText as the empty
                    // content description.
                    retText = traverseView(sb, (ViewGroup) view);
                    //去除尾部多余字符
                    if (!TextUtils.isEmpty(retText))
                        retText = retText.toString().substring(0, retText.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //all类型上报hint兜底
        if (TextUtils.isEmpty(retText) && view instanceof TextView) {
            retText = ((TextView) view).getHint();
        }
        if (TextUtils.isEmpty(retText)) {
            // Last fallback for every type, including views that matched no branch above.
            retText = view.getContentDescription();
        }

        //EditText不上报文本
        if (view instanceof EditText) {
            // EditText passes through the TextView branch first, so its text is cleared only here,
            // after all fallbacks have run.
            retText = "";
        }

        if (!TextUtils.isEmpty(retText)) {
            eventData.put("view_content", retText.toString());
        }
        // view_type is always written, even when no text was found.
        eventData.put("view_type", retType);
        if (track_object != null) {
            // view_container is added only when a tracked object is given.
            eventData.put("view_container", track_object.getClass().getSimpleName());
        }

        return true;

    }

    /**
     * 遍历view树，拼接子view中的文本，用"-"分割
     */
    public static String traverseView(StringBuilder stringBuilder, ViewGroup v) {
        // Walks the tree depth first in child order and appends each visible leaf's getViewText
        // result followed by "-". ViewGroups contribute only through their children, and a child
        // that is not VISIBLE is skipped together with its whole subtree.
        try {
            if (stringBuilder == null)
                stringBuilder = new StringBuilder();
            if (v == null) {
                return stringBuilder.toString();
            }
            for (int i = 0; i < v.getChildCount(); i++) {
                View child = v.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE)
                    continue;
                if (child instanceof ViewGroup)
                    traverseView(stringBuilder, (ViewGroup) child);
                else {
                    String text = getViewText(child);
                    if (!TextUtils.isEmpty(text)) {
                        stringBuilder.append(text);
                        stringBuilder.append("-");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Because this return sits in finally, the text gathered so far comes back even if a
            // child throws partway through.
            if (stringBuilder != null)
                return stringBuilder.toString();
            else
                return "";
        }
    }

}
