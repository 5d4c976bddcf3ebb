/*
 * Update prompt that shows title and HTML content from the Intent, with an OK button that opens
 * the download URL and an exit button. When force_update is set, back does nothing, exit closes
 * the app through AppUtil.exit, and OK leaves the dialog open, so it is still there when the user
 * returns from the viewer. Without the flag, back and both buttons just finish the activity.
 */
package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.sdk.util.AppUtil;
import com.valrovan.sdk.util.TextUtil;

public class UpdateDialogActivity extends BaseActivity {
	private static final String EXTRA_URL = "extra_url";
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_CONTENT = "extra_content";
	private static final String EXTRA_FORCE_UPDATE = "force_update";
	private WebView mWebView;
	private TextView mTitleTxt;
	private TextView mContentTxt;
	private Button mExitBtn;
	private Button mOkBtn;
	boolean mForceUpdate;

	public static void showNoticeDialog(final Context context, String title, String content, String url,
			boolean forceUpdate) {
		Intent intent = new Intent(context, UpdateDialogActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// With forced update, the back key is swallowed and the dialog stays.
		if (mForceUpdate) {
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("lnfusion_notice_layout"));
		mWebView = (WebView) findViewById(id("lnfusion_notice_content_web"));
		mTitleTxt = (TextView) findViewById(id("lnfusion_notice_title_txt"));
		mContentTxt = (TextView) findViewById(id("lnfusion_notice_content_txt"));
		mExitBtn = (Button) findViewById(id("lnfusion_notice_exit_btn"));
		mOkBtn = (Button) findViewById(id("lnfusion_notice_ok_btn"));

		// The WebView stays hidden; only the text views carry the notice here.
		mWebView.setVisibility(View.GONE);
		mContentTxt.setVisibility(View.GONE);
		// The fixed resource title stays unless the Intent supplies a non-empty title, which
		// replaces it as HTML.
		String title = string("lnfusion_update_notice");
		mTitleTxt.setText(title);

		String titleContent = getIntent().getStringExtra(EXTRA_TITLE);
		String content = getIntent().getStringExtra(EXTRA_CONTENT);
		final String url = getIntent().getStringExtra(EXTRA_URL);
		mForceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);
		if (!TextUtil.isEmpty(content)) {
			mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
			mContentTxt.setVisibility(View.VISIBLE);
			mContentTxt.setText(Html.fromHtml(content));
		}
		if (!TextUtil.isEmpty(titleContent)) {
			mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
			mTitleTxt.setText(Html.fromHtml(titleContent));
		}

		mExitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mForceUpdate) {
					AppUtil.exit(UpdateDialogActivity.this);
				} else {
					finish();
				}
			}
		});

		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL goes as-is to an ACTION_VIEW Intent, so the system picks a browser or
				// store app to open it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				if (!mForceUpdate) {
					finish();
				}
			}
		});

	}

}
