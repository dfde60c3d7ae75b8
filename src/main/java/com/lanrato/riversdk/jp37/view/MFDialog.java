/*
 * Builds a general-purpose modal dialog from the k1_sdk_mf_dialog layout, whose title, text body
 * or custom body view and up to two buttons are set through chained setters that each return this.
 * initView looks up every child view by resource name once, in the constructor, and the setters
 * then only change the text and visibility of those cached views. setClickListener stores one
 * OnBtnClickListener and decides which buttons show; onClick dismisses the dialog before
 * forwarding to onConfirm or onCancel, and also counts taps on the title.
 */
package com.lanrato.riversdk.jp37.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * 通用弹窗，可以自定义设置标题、内容和按钮 tag：MFDialog
 */
public class MFDialog extends BaseDialog implements View.OnClickListener {
	public static final String TAG = "MFDialog";

	/**
	 * 是否需要背景view
	 */
	private boolean mNeedBG = false;

	private TextView mTvTitle;
	private ImageView mIvLogo;
	private FrameLayout mFlContent;
	private TextView mTvContent;
	private TextView mTvConfirm;
	private TextView mTvCancel;
	private LinearLayout mLlBtn;
	private View horizontal_split;
	private View vertical_split;

	private OnBtnClickListener mListener;
	/**
	 * Counts title taps since the last reset; onClick sets it back to 0 on the sixth tap.
	 */
	private int mClickTitleTime = 0;

	private  Activity mActivity;

	/**
	 * @param activity
	 *            上下文Activity
	 */
	public MFDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		initView(activity);
	}

	/**
	 * @param activity
	 *            上下文Activity
	 * @param needBG
	 *            是否需要背景，true则设置为全屏
	 */
	public MFDialog(final Activity activity, boolean needBG) {
		super(activity, ResourceUtils.getStyleId(activity,"k1_mf_dialog_style"));
		mActivity = activity;
		// Must be assigned before initView, because initBG reads it to decide whether to call
		// fullScreen.
		mNeedBG = needBG;
		initView(activity);
	}

	private void initView(Activity activity) {
		// 外部不可关闭
		setCanceledOnTouchOutside(false);

		View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity,"k1_sdk_mf_dialog"), null);
		setContentView(view);

		mTvTitle = (TextView) view.findViewById(ResourceUtils.getResourceId(activity,"tv_title"));
		// The title stays hidden until setTitle receives a non-empty string, so a dialog built
		// without a title shows none.
		mTvTitle.setVisibility(View.GONE);
		mTvTitle.setOnClickListener(this);

		mFlContent = (FrameLayout) view.findViewById(ResourceUtils.getResourceId(activity,"fl_content"));
		mTvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(activity,"tv_content"));
		mTvConfirm = (TextView) view.findViewById(ResourceUtils.getResourceId(activity,"tv_confirm"));
		mTvCancel = (TextView) view.findViewById(ResourceUtils.getResourceId(activity,"tv_cancel"));

		mLlBtn = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(activity,"ll_btn"));

		vertical_split = view.findViewById(ResourceUtils.getResourceId(activity,"vertical_split"));
		horizontal_split = view.findViewById(ResourceUtils.getResourceId(activity,"horizontal_split"));
		mIvLogo = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity,"iv_logo"));

		mTvConfirm.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);

		initBG(activity);
	}

	private void initBG(Activity activity) {
		if (mNeedBG) {
			fullScreen();
		}
	}

	/**
	 * 设置是否可以Cancel
	 * @param flag
	 *          true: 点击外面dialog会消失，以及是否可以通过后退键关闭dialog
	 *          false: 点击外面dialog不会消失，以及不能通过后退键关闭dialog
	 */
	public  MFDialog setCanceled(boolean flag) {
		// Outside taps and the back key both follow the same flag; initView starts with outside
		// taps turned off.
		setCanceledOnTouchOutside(flag);
		setCancelable(flag);
		return this;
	}

	public  MFDialog setHideLogo(boolean isHideLogo) {
		if(mIvLogo != null) {
			if(!isHideLogo) {
				mIvLogo.setVisibility(View.VISIBLE);
			}else{
				mIvLogo.setVisibility(View.GONE);
			}
		}

		return this;
	}

	public MFDialog setTitle(String title) {
		if (!StringVerifyUtil.isEmpty(title)) {
			if (mTvTitle != null) {
				mTvTitle.setVisibility(View.VISIBLE);
				mTvTitle.setText(title);
			}
		}
		return this;
	}

	public MFDialog setContent(String content) {
		// Null or empty content changes nothing, which lets setContent(int) pass null after a
		// failed lookup.
		if (!StringVerifyUtil.isEmpty(content)) {
			if (mFlContent != null) {
				mFlContent.setVisibility(View.VISIBLE);
			}

			if (mTvContent != null) {
				mTvContent.setVisibility(View.VISIBLE);
				mTvContent.setText(content);
			}
		}
		return this;
	}

	/**
	 * @param resId
	 *            string的资源id
	 * @return this
	 */
	public MFDialog setContent(int resId) {
		LogHelper.d(TAG, "setContent resId = " + resId);
		String content = null;
		try {
			content = mActivity.getString(resId);
		}catch (Exception e){
			LogHelper.w(TAG, "setContent error = " + e.getMessage());
		}
		return setContent(content);
	}

	/**
	 * 自定义View，可以直接setContent(View v);这个较灵活
	 *
	 * @param view
	 * @return this
	 */
	public MFDialog setContent(View view) {
		if (view != null && mTvContent != null && mFlContent != null) {
			// The text body is hidden and the view is appended to the frame; calling this again
			// adds another child beside the earlier ones.
			mFlContent.setVisibility(View.VISIBLE);
			mTvContent.setVisibility(View.GONE);
			mFlContent.addView(view);
		}
		return this;
	}

	public MFDialog setClickListener(String leftBtnStr, String rightBtnStr, OnBtnClickListener listener) {
		// The listener is replaced even when both labels are empty, and visibility is set on every
		// call, so a later call can hide buttons that an earlier call showed.
		mListener = listener;

		boolean isLeftShow = false;
		boolean isRightShow = false;

		if (StringVerifyUtil.isNotEmpty(leftBtnStr)) {
			isLeftShow = true;
			mTvConfirm.setVisibility(View.VISIBLE);
			mTvConfirm.setText(leftBtnStr);

		} else {
			mTvConfirm.setVisibility(View.GONE);
		}

		if (StringVerifyUtil.isNotEmpty(rightBtnStr)) {
			isRightShow = true;
			mTvCancel.setVisibility(View.VISIBLE);
			mTvCancel.setText(rightBtnStr);

		} else {
			mTvCancel.setVisibility(View.GONE);
		}

		changeSplitStatus(isLeftShow,isRightShow);

		return this;
	}

	public MFDialog setClickListener(int leftBtnResId, int rightBtnResId, OnBtnClickListener listener) {
		LogHelper.d(TAG, "setClickListener confirmTextResId = " + leftBtnResId);
		LogHelper.d(TAG, "setClickListener cancelTextResId = " + rightBtnResId);
		String confirmText = null;
		// -1 means no button: the lookup is skipped, the label stays null and the string overload
		// hides that button.
		if(leftBtnResId != -1) {
			try {
				confirmText = mActivity.getString(leftBtnResId);
			} catch (Exception e) {
				LogHelper.w(TAG, "setClickListener confirmTextResId error = " + e.getMessage());
			}
		}

		String cancelText = null;
		if(rightBtnResId != -1) {
			try {
				cancelText = mActivity.getString(rightBtnResId);
			} catch (Exception e) {
				LogHelper.w(TAG, "setClickListener cancelTextResId error = " + e.getMessage());
			}
		}
		return setClickListener(confirmText, cancelText, listener);
	}

	/**
	 * Keeps the dividers in step with the buttons. With no button, the button bar and its
	 * horizontal divider are hidden, and the vertical divider shows only when there are two
	 * buttons. For example, a left label with an empty right label shows the bar and the
	 * horizontal divider but hides the vertical one.
	 */
	private void changeSplitStatus(boolean isLeftShow, boolean isRightShow) {
		if(horizontal_split != null && vertical_split != null) {
			//两个按钮均不显示
			if(!isLeftShow && !isRightShow) {
				horizontal_split.setVisibility(View.GONE);
				mLlBtn.setVisibility(View.GONE);
			}else{
				horizontal_split.setVisibility(View.VISIBLE);
				mLlBtn.setVisibility(View.VISIBLE);
			}

			if(isLeftShow && isRightShow) {
				vertical_split.setVisibility(View.VISIBLE);
			}else{
				vertical_split.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The left button is the confirm path and the right one is cancel; in both cases dismiss
		// is called before the listener runs.
		if (v.equals(mTvConfirm)) {
			dismiss();

			if (mListener != null) {
				mListener.onConfirm();
			}
		} else if (v.equals(mTvCancel)) {
			dismiss();

			if (mListener != null) {
				mListener.onCancel();
			}
		} else if (v.equals(mTvTitle)) {
			LogHelper.i(TAG, "TITLE");
			mClickTitleTime++;
			// Every sixth tap on the title calls SDKUtil.uploadADParams with the fixed argument
			// "5", and the count then starts again.
			if (mClickTitleTime == 6) {
				SDKUtil.uploadADParams(mActivity,"5");
				mClickTitleTime = 0;
			}
		}
	}
}
