/*
 * An AlertDialog whose content comes from a layout resource. The fluent setters only store values.
 * onCreate inflates the layout on the first show. Every later show reapplies the background,
 * resizes the window to a fraction of the screen width with wrapped height, and then hands the
 * dialog to the ViewInitializer so it can bind its views.
 */
package com.valrovan.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 用给定布局和背景做内容的对话框，宽度为屏幕宽度的 scale 倍；每次 show 后交给 ViewInitializer 绑定控件。
 */
public class DialogBuilder extends AlertDialog {
	/**
	 * Fraction of the screen width. The default of 1 gives full width, and the value is not
	 * clamped.
	 */
	private float mScale = 1f;
	private int mLayoutId;
	private int mBackgroundId;
	private ViewInitializer mViewInitializer;

	public interface ViewInitializer {
		void initView(DialogBuilder dialog);
	}

	public DialogBuilder(Activity activity) {
		super(activity);
	}

	public DialogBuilder setScale(float scale) {
		mScale = scale;
		return this;
	}

	public DialogBuilder setLayout(int layoutId) {
		mLayoutId = layoutId;
		return this;
	}

	public DialogBuilder setBackground(int drawableId) {
		mBackgroundId = drawableId;
		return this;
	}

	public DialogBuilder setDismissible(boolean dismissible) {
		setCancelable(dismissible);
		setCanceledOnTouchOutside(dismissible);
		return this;
	}

	public DialogBuilder setViewInitializer(ViewInitializer viewInitializer) {
		mViewInitializer = viewInitializer;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once, during the first show, so setLayout must be called before then. A later
		// setLayout is not reapplied.
		setContentView(mLayoutId);
	}

	@Override
	public void show() {
		// super.show runs onCreate on the first call, so the content view exists before the window
		// is resized and initView runs.
		super.show();
		Window window = getWindow();
		// Id 0 means no background was set, which leaves the theme's own background.
		if (mBackgroundId != 0) {
			window.setBackgroundDrawableResource(mBackgroundId);
		}
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = window.getAttributes();
		// For example, a 1080-pixel-wide screen with scale 0.8 gives an 864-pixel window. The cast
		// truncates any fraction.
		params.width = (int) (metrics.widthPixels * mScale);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		if (mViewInitializer != null) {
			// Runs on every show, not just the first, so the initializer must tolerate binding the
			// same views more than once.
			mViewInitializer.initView(this);
		}
	}
}
