/*
 * Shows a full-screen, top-anchored welcome banner that slides down with the account name, waits,
 * then slides back up and closes. show(String) displays the dialog, starts the slide-in and hands
 * DismissTimer to SDKExecutorService. The timer sleeps mTimer milliseconds off the main thread,
 * then posts hide() back to the main thread. hide() runs the slide-out, and the end of that
 * animation dismisses the dialog and calls FinishCallback.onFinished.
 */
package com.lanrato.riversdk.jp37.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.executors.SDKExecutorService;
import com.lanrato.riversdk.core.view.BaseDialog;

public class WelcomeDialog extends BaseDialog {
	public static final String TAG	= "WelcomeDialog";

	/**
	 * 弹框主体布局
	 */
	private RelativeLayout mContentView;
	/**
	 * 欢迎提示text
	 */
	private TextView mTvWelcome;
	/**
	 * logo
	 */
	private ImageView mIvLogo;

	/**
	 * May be null, in which case the end of the slide-out only dismisses the dialog.
	 */
	private FinishCallback mCallback;
	private  Activity mActivity;

	public  WelcomeDialog(Activity activity) {
		this(activity, null);
	}

	/**
	 * @param activity
	 *            上下文对象
	 * @param callback
	 *            关闭回调
	 */
	public  WelcomeDialog(Activity activity, FinishCallback callback) {
		super(activity, ResourceUtils.getStyleId(activity,"k1_mf_dialog_style"));
		mActivity = activity;
		mCallback = callback;
		initView();
		fullScreen();
		// One timer instance is created per dialog and reused by every show(String) call.
		dismissTimer = new DismissTimer();
	}

	private void initView() {
		View view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity,"k1_sdk_layout_welcome"),null);
		setContentView(view);

		mContentView = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(mActivity,"rl_welcome"));
		mTvWelcome = (TextView) view.findViewById(ResourceUtils.getResourceId(mActivity,"tv_welcome"));
		mIvLogo = (ImageView) view.findViewById(ResourceUtils.getResourceId(mActivity,"iv_logo"));
		setCanceledOnTouchOutside(false);

		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// 显示在顶端
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		mWindow.setAttributes(lp);
	}

	public WelcomeDialog hideLogo(boolean isHideLogo) {
		if(mIvLogo != null) {
			if(!isHideLogo) {
				mIvLogo.setVisibility(View.VISIBLE);
			}else{
				mIvLogo.setVisibility(View.GONE);
			}
		}

		return this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 解决全屏弹框挡住activity事件
		return mActivity.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// 什么都不用写，可以屏蔽后退键
	}

	/**
	 * 显示对话框
	 *
	 * @param account
	 *            需要显示的账号
	 */
	public void show(String account) {
		// Nothing happens for an empty account or an invalid activity, so no timer starts and the
		// callback never fires.
		if (StringVerifyUtil.isNotEmpty(account) && CommonUtils.isValidActivity(mActivity)) {
			show();

			String strWelcome = mActivity.getString(ResourceUtils.getStringId(mActivity,"k1_sdk_welcome_back_text"));
			// 拼接欢迎语和账号
			strWelcome = strWelcome + account;
			mTvWelcome.setText(strWelcome);

			if (mContentView != null) {
				invokeAnim(true);
			}

			if(dismissTimer != null) {
				SDKExecutorService.getInstance().execute(dismissTimer);
			}
		}
	}

	/**
	 * 运行动画 1.从上至下出现（true） 2.从下至上消失（false）
	 *
	 * @param display
	 *            是否显示
	 */
	private void invokeAnim(boolean display) {
		TranslateAnimation animation;
		// Offsets are fractions of the parent's height: the slide-out moves from 0 to -1, one full
		// height up, and the slide-in moves from -1 down to 0.
		if (!display) {
			// 向上移出
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f);
		} else {
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, -1f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		}

		// Fill-after keeps the banner at its end position, so after the slide-out it stays
		// off-screen until onAnimationEnd dismisses the dialog.
		animation.setFillAfter(true);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Only the end of the slide-out closes the dialog and notifies the callback; the
				// end of the slide-in does nothing.
				if (!display) {
					CommonUtils.dismissWithCheck(WelcomeDialog.this);
					if(mCallback != null) {
						mCallback.onFinished();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}
		});
		mContentView.startAnimation(animation);
	}

	@Override
	public void hide() {
		if (mContentView != null) {
			invokeAnim(false);
		}
	}

	/**
	 * 扔到主线程里做消失动画
	 */
	private void hideInMainThread() {
		// View animations must start on the main thread, while DismissTimer runs on an executor
		// thread.
		SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		});
	}

	private DismissTimer dismissTimer;
	/**
	 * 显示时长默认3秒钟
	 */
	private int mTimer = 3000;
	/**
	 * 设置欢迎时长
	 *
	 * @param time 欢迎时长
	 */
	public void setTime(int time) {
		// DismissTimer reads this value when its sleep begins, so a change made after that point
		// does not shorten or extend the current wait.
		mTimer = time;
	}

	private class DismissTimer implements Runnable{

		@Override
		public void run() {
			try {
				Thread.sleep(mTimer);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			hideInMainThread();
		}
	}

	/**
	 * 欢迎对话框关闭后需要做的工作
	 */
	public static interface FinishCallback {
		/**
		 * 当对话框显示完成后执行的任务
		 */
		public void onFinished();
	}
}
