/*
 * Shows either a web page or a text notice in one dialog layout, chosen by the extras the
 * launching helper put on the Intent. showWebDialog passes a URL, which reveals the WebView under
 * a fixed title from resources. showNoticeDialog passes a title and content, which are rendered as
 * HTML with clickable links. The caller's OnNoticeListener sits in a static field. It is told
 * through onClose when back, close or OK dismisses the dialog, and is dropped when the activity is
 * destroyed while finishing. A screenshot button writes the window to a timestamped file.
 */
package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.util.TextUtil;

import java.io.File;

public class FusionNoticeDialogActivity extends BaseActivity {

	/**
	 * Shared by every instance; each show call replaces it, so only the latest caller is notified.
	 */
	static OnNoticeListener mOnNoticeListener;

	private static final String EXTRA_URL = "extra_url";
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_CONTENT = "extra_content";
	private WebView mWebView;
	private TextView mTitleTxt;
	private TextView mContentTxt;
	private ImageButton mCloseIBtn;
	private Button mOkBtn;
	private Button mScreenShotBtn;

	public static void showWebDialog(final Context context, String url,
			OnNoticeListener listener) {
		mOnNoticeListener = listener;
		Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	public static void showNoticeDialog(final Context context, String title,
			String content, OnNoticeListener listener) {
		mOnNoticeListener = listener;
		Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first, and the listener is then notified; finish does not
		// destroy at once, so onDestroy has not yet cleared the field.
		super.onBackPressed();
		if (mOnNoticeListener != null)
			mOnNoticeListener.onClose();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static listener holds the caller's activity; a closed notice lets it go.
		if (isFinishing())
			mOnNoticeListener = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("lnfusion_bulletin_layout"));
		mWebView = (WebView) findViewById(id("ln_bulletin_content_web"));
		mTitleTxt = (TextView) findViewById(id("ln_bulletin_title_txt"));
		mContentTxt = (TextView) findViewById(id("ln_bulletin_content_txt"));
		mCloseIBtn = (ImageButton) findViewById(id("ln_bulletin_ibtn_close"));
		mOkBtn = (Button) findViewById(id("lnfusion_notice_ok_btn"));
		mScreenShotBtn = (Button) findViewById(id("lnfusion_notice_screenshot_btn"));

		mWebView.setVisibility(View.GONE);
		mContentTxt.setVisibility(View.GONE);
		String url = getIntent().getStringExtra(EXTRA_URL);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		// A non-empty URL selects the web branch; otherwise empty content leaves the text view
		// hidden, and an empty title keeps the title text from the layout.
		if (!TextUtil.isEmpty(url)) {
			mTitleTxt.setText(string("lnfusion_fusionnotice_protocol"));
			mWebView.setVisibility(View.VISIBLE);

			WebSettings webSetting = mWebView.getSettings();
			webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSetting.setUseWideViewPort(true);
			webSetting.setLoadWithOverviewMode(true);
			webSetting.setJavaScriptEnabled(true);
			webSetting.setDomStorageEnabled(true);
			webSetting.setAppCacheEnabled(true);
			webSetting.setAppCachePath(this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
			webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSetting.setSupportZoom(false);
			webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
			webSetting.setBuiltInZoomControls(false);
			mWebView.requestFocus();

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					view.loadUrl("about:blank");
				}
			});

			mWebView.setDrawingCacheEnabled(false);
			// The page loads only after the settings and both clients are in place, so the first
			// load already uses them.
			mWebView.loadUrl(url);
		} else {
			if (!TextUtil.isEmpty(content)) {
				mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
				mContentTxt.setVisibility(View.VISIBLE);
				mContentTxt.setText(Html.fromHtml(content));
			}
			if (!TextUtil.isEmpty(title)) {
				mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
				mTitleTxt.setText(Html.fromHtml(title));
			}
		}

		mCloseIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				if (mOnNoticeListener != null)
					mOnNoticeListener.onClose();
			}
		});

		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing before notifying matches the back-button order, so the listener runs
				// while the dialog is already closing.
				finish();
				if (mOnNoticeListener != null)
					mOnNoticeListener.onClose();
			}
		});

		mScreenShotBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenshot();
			}
		});

	}

	void screenshot() {
		// Builds <external storage>/valrovan/save/<millis>.png, for example .../save/12345.png;
		// the leading separator on the child name does not change the resulting path.
		File fileTop = new File(Environment.getExternalStorageDirectory(), "valrovan");
		File saveDir = new File(fileTop, "save");
		File file = new File(saveDir, File.separator + System.currentTimeMillis() + ".png");
		// A file with the same millisecond name is left alone, and no toast is shown.
		if (!file.exists()) {
			systemScreenshot(file, mScreenShotBtn.getRootView());
			Toast.makeText(FusionNoticeDialogActivity.this, string("lnfusion_fusionnotice_screen_done"),
					Toast.LENGTH_SHORT).show();
		}
	}

	public interface OnNoticeListener {

		public void onClose();

	}

}
