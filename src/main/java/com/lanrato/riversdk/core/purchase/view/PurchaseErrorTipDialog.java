/*
 * Shows a modal purchase error tip with a title, a message and one action button, built from a
 * layout looked up by resource name when the dialog is constructed. The static showDialog builds
 * it from an ErrorTipParams bundle, but only while the activity is alive, and then fills the texts
 * through chainable setters before showing it. The Type decides whether the settings and arrow
 * icons are visible, and whether the button opens the Google Play store on Xiaomi devices. Each
 * click is reported to RiverDataMonitor before it is handled.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.MarketUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener{

    /**
     * params must be non-null; if the activity is no longer alive, nothing is created or shown.
     */
    public static void showDialog(Activity mActivity, ErrorTipParams params) {
        if (ActivityUtils.isActivityAlive(mActivity)) {
            PurchaseErrorTipDialog dialog = new PurchaseErrorTipDialog(mActivity,params.bgColor,params.type);
            // The setters run after the constructor's initView, so the text views already exist;
            // empty strings keep the layout's default texts.
            dialog.setButtonText(params.buttonText)
                    .setTitle(params.title)
                    .setText(params.text)
                    .show();
        }
    }

    protected TextView contentView;
    protected TextView buttonView;
    protected TextView titleView;
    protected ImageView closeButton;
    protected ImageView settingIcon;
    protected Context context;
    protected int bgColor;
    protected LinearLayout buttonContainer;
    /**
     * Stays GENGERAL when built through the two-argument constructor, which means no settings or
     * arrow icon and no store jump.
     */
    protected Type type = Type.GENGERAL;
    protected ImageView arrowIcon;

    public enum Type {
        GENGERAL, GOOGLE_LACK_PERM
    }

    public static class ErrorTipParams{
        public String title;
        public String text;
        public String buttonText;
        /**
         * 0 means keep the layout's own button background, so a fully transparent colour cannot be
         * applied through this field.
         */
        public int bgColor;
        public Type type = Type.GENGERAL;
    }

    public PurchaseErrorTipDialog(Context context, int bgColor) {
        super(context);
        this.context = context;
        this.bgColor = bgColor;
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * type is assigned before initView because initView reads it to set icon visibility.
     */
    public PurchaseErrorTipDialog(Context context, int bgColor,Type type) {
        super(context);
        this.context = context;
        this.bgColor = bgColor;
        this.type = type;
        // Touches outside the dialog do not cancel it; the close icon or the button container
        // dismisses it.
        setCanceledOnTouchOutside(false);
        initView();
    }

    protected void initView() {
        // Darkens the screen behind the dialog to half strength; FLAG_DIM_BEHIND is what makes
        // dimAmount take effect.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Views are resolved by name at runtime, so the layout must contain each of these ids or
        // the casts and listener calls below fail.
        View layout = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_purchase_error_tip_dialog"), null);
        setContentView(layout);
        contentView = (TextView) layout.findViewById(ResourceUtils.getResourceId(context,"tv_content"));
        titleView = (TextView) layout.findViewById(ResourceUtils.getResourceId(context,"tv_title"));
        buttonView = (TextView) layout.findViewById(ResourceUtils.getResourceId(context,"tv_btn"));
        closeButton = (ImageView) layout.findViewById(ResourceUtils.getResourceId(context,"iv_close_btn"));
        settingIcon = (ImageView) layout.findViewById(ResourceUtils.getResourceId(context,"iv_setting"));
        buttonContainer = (LinearLayout) layout.findViewById(ResourceUtils.getResourceId(context,"ll_btn_container"));
        arrowIcon = (ImageView) layout.findViewById(ResourceUtils.getResourceId(context,"iv_arrow"));
        closeButton.setOnClickListener(this);
        // The whole container, not buttonView, is the click target, so onClick compares against
        // buttonContainer.
        buttonContainer.setOnClickListener(this);
        if(bgColor != 0){
            buttonContainer.setBackgroundColor(bgColor);
        }
        // Only GOOGLE_LACK_PERM shows the settings and arrow icons; any other type hides them with
        // GONE, so they take no space.
        if(type == Type.GOOGLE_LACK_PERM){
            settingIcon.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
        }else{
            settingIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tracking happens before the branch, so clicks on either view are reported even though
        // each ends in dismiss.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(closeButton)) {
            dismiss();
        }else if(view.equals(buttonContainer)){
            // 小米机型缺少Google权限时，跳转到Google Play商店
            if(type == Type.GOOGLE_LACK_PERM && "Xiaomi".equals(Build.MANUFACTURER)){
                MarketUtils.openMarket(context,"com.android.vending");
                dismiss();
            }else {
                dismiss();
            }
        }
    }

    /**
     * Null or empty input is ignored, leaving the layout text; returning this lets the three
     * setters chain before show.
     */
    public PurchaseErrorTipDialog setButtonText(String text) {
        if(!TextUtils.isEmpty(text)){
            buttonView.setText(text);
        }
        return this;
    }

    public PurchaseErrorTipDialog setText(String text) {
        if(!TextUtils.isEmpty(text)) {
            contentView.setText(text);
        }
        return this;
    }

    public PurchaseErrorTipDialog setTitle(String text) {
        if(!TextUtils.isEmpty(text)){
            titleView.setText(text);
        }
        return this;
    }

}
