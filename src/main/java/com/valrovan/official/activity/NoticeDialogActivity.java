/*
 * Shows a notice with a title and content and reports the user's choice to a listener. The
 * listener is handed over through a static slot because an Intent cannot carry it. show stores the
 * listener and starts the activity, and onCreate moves it into mListener and clears the slot, so
 * each listener belongs to one screen. accept and decline both clear mListener before finishing
 * and calling out. A second click or back press after the first therefore finds null and reports
 * nothing.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 登录、充值公告：标题、内容、确认与拒绝。确认交给 OnAcceptListener 继续，
 * 拒绝（含返回键）交给 onDeclined；只带 OnDeclineListener 时确认也算拒绝。每次公告只回调一次。
 */
public class NoticeDialogActivity extends BaseActivity {
	private final static String EXTRA_TITLE = "extra_title";
	private final static String EXTRA_CONTENT = "extra_content";

	/** 下一次打开的公告所用的回调（Intent 带不了对象） */
	private static OnDeclineListener sPendingListener;

	private OnDeclineListener mListener;

	public interface OnDeclineListener {
		void onDeclined();
	}

	public interface OnAcceptListener extends OnDeclineListener {
		void onAccepted();
	}

	public static void show(Context context, String title, String content, OnDeclineListener listener) {
		// Only one listener is held here; a second show before the first screen's onCreate
		// replaces it.
		sPendingListener = listener;
		Intent intent = new Intent(context, NoticeDialogActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln_notice_layout"));
		mListener = sPendingListener;
		sPendingListener = null;

		((TextView) findViewById(id("ln_notice_title_txt"))).setText(getIntent().getStringExtra(EXTRA_TITLE));
		((TextView) findViewById(id("ln_notice_content_txt"))).setText(getIntent().getStringExtra(EXTRA_CONTENT));
		NoticeClickListener listener = new NoticeClickListener();
		findViewById(id("ln_notice_ok_btn")).setOnClickListener(listener);
		findViewById(id("ln_notice_ibtn_close")).setOnClickListener(listener);
	}

	@Override
	public void onBackPressed() {
		decline();
	}

	private void accept() {
		OnDeclineListener listener = mListener;
		mListener = null;
		finish();
		// An OnAcceptListener gets onAccepted; a plain OnDeclineListener gets onDeclined even on
		// confirm; with null there is nothing to report.
		if (listener instanceof OnAcceptListener)
			((OnAcceptListener) listener).onAccepted();
		else if (listener != null)
			listener.onDeclined();
	}

	private void decline() {
		OnDeclineListener listener = mListener;
		mListener = null;
		finish();
		if (listener != null)
			listener.onDeclined();
	}

	private class NoticeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any view other than the OK button, meaning the close button, counts as a decline.
			if (v.getId() == id("ln_notice_ok_btn"))
				accept();
			else
				decline();
		}
	}
}
