/*
 * Keeps one manager tied to one activity. getInstance with a different activity hides the old dot
 * and makes a new manager. show adds a circle view to the decor view only when floatEnabled is set
 * and no dot is showing. hide removes it and clears the reference so that show can add it again.
 */
package com.valrovan.official.manager;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrovan.official.common.OfficialConfig;

/**
 * 悬浮窗：在当前界面左侧显示一个小圆点，仅在 OfficialConfig.floatEnabled 时显示。
 */
public class FloatWindowManager {
	private static FloatWindowManager instance;
	private final Activity mActivity;
	private View mFloatView;

	private FloatWindowManager(Activity activity) {
		mActivity = activity;
	}

	public static synchronized FloatWindowManager getInstance(Activity act) {
		// Compared by identity, so a new activity instance, even of the same class, replaces the
		// manager.
		if (instance == null || instance.mActivity != act) {
			if (instance != null)
				instance.hide();
			instance = new FloatWindowManager(act);
		}
		return instance;
	}

	public void show() {
		if (!OfficialConfig.floatEnabled || mFloatView != null)
			return;
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xCC2E7D32);
		mFloatView = new View(mActivity);
		mFloatView.setBackground(circle);
		// Converts 44 dp to pixels; for example, density 2.0 gives an 88 px square.
		int size = (int) (44 * mActivity.getResources().getDisplayMetrics().density);
		((ViewGroup) mActivity.getWindow().getDecorView()).addView(mFloatView,
				new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
	}

	public void hide() {
		if (mFloatView != null && mFloatView.getParent() != null)
			((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
		mFloatView = null;
	}
}
