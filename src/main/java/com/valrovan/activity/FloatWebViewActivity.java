/*
 * Hosts a WebView page, given through a static field, under a bar with back and close buttons and
 * a title that page script can set. Page script reaches the activity through the object registered
 * as "valrovanJS". close, setTitle and exit are posted to the main-thread handler, while upload
 * opens the camera or the image picker. The picked image comes back through onActivityResult,
 * where it is scaled, JPEG-encoded, Base64-encoded and handed to the page function that upload
 * named. Back navigation is driven by the URL list that onPageStarted fills, not by asking the
 * WebView.
 */
package com.valrovan.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrovan.sdk.util.AppUtil;
import com.valrovan.sdk.util.Base64Util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FloatWebViewActivity extends BaseActivity implements View.OnClickListener {

	Button mBack_btn;
	Button mClose_btn;
	TextView mTitle;
	WebView mWebView;
	ProgressBar mProgressBar;
	Handler mHandler;
	/**
	 * Carries the URL from start to onCreate instead of an Intent extra, so whichever value start
	 * set last is the one loaded.
	 */
	private static String sUrl;
	/**
	 * Name of the page function that receives the encoded image; upload sets it and uploadIcon
	 * reads it later, so a second upload before the result arrives replaces the target.
	 */
	String mFunctionName;

	public static void start(Context context, String url) {
		sUrl = url;
		Intent intent = new Intent(context, FloatWebViewActivity.class);
		context.startActivity(intent);
	}

	/**
	 * One entry per onPageStarted call, in load order; onBackPressed pops from its end to choose
	 * between going back and finishing.
	 */
	ArrayList<String> loadHistoryUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		// JavascriptInterface methods run on a WebView background thread, so UI work from page
		// script goes through this main-looper handler; it is created before loadUrl so it exists
		// before any script can call in.
		mHandler = new Handler(Looper.getMainLooper());
		mWebView.loadUrl(sUrl);
	}

	public interface JavascriptListener {
		public void close();

		public void setTitle(String title);

		public void exit();

		public void upload(String method, String functionName);
	}

	JavascriptListener js = new JavascriptListener() {
		@Override
		@JavascriptInterface
		public void close() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					FloatWebViewActivity.this.finish();
				}
			});
		}

		@Override
		@JavascriptInterface
		public void setTitle(final String title) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTitle.setText(title);
					mTitle.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void exit() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					AppUtil.exit(FloatWebViewActivity.this);
				}
			});
		}

		@Override
		@JavascriptInterface
		public void upload(String method, String functionName) {
			// The name is stored before either picker starts so that onActivityResult can reach
			// the page; method "1" selects the camera, "2" the gallery, and any other value only
			// records the name.
			mFunctionName = functionName;
			if ("1".equals(method)) {
				camera();
			} else if ("2".equals(method)) {
				album();
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	public void initUI() {
		setContentView(layout("ln_floatmenu_webview_layout"));
		mBack_btn = (Button) findViewById(id("ln_fusion_floatmenu_back_btn"));
		mBack_btn.setOnClickListener(this);
		mClose_btn = (Button) findViewById(id("ln_fusion_floatmenu_close"));
		mClose_btn.setOnClickListener(this);
		mTitle = (TextView) findViewById(id("ln_fusion_floatmenu_title"));
		// The title stays hidden until page script calls setTitle.
		mTitle.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(id("ln_fusion_floatmenu_webView"));
		mProgressBar = (ProgressBar) findViewById(id("ln_fusion_floatmenu_webview_pb"));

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
		// Page script sees this object as window.valrovanJS.
		mWebView.addJavascriptInterface(js, "valrovanJS");
		mWebView.requestFocus();

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
				// Every started load is recorded, including the about:blank loaded after an error.
				loadHistoryUrls.add(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed load with a blank page, which itself passes through
				// onPageStarted and joins the history list.
				view.loadUrl("about:blank");
			}

		});
		mWebView.setDrawingCacheEnabled(false);
	}

	@Override
	public void onBackPressed() {
		// With history [A, B], both entries are removed, leaving an empty list; goBack then
		// restarts A and onPageStarted adds it back, giving [A]. With one entry or none, the
		// activity finishes.
		if (loadHistoryUrls.size() > 1) {
			loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
			// goBack starts the previous page again, and onPageStarted adds it back.
			loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
			mWebView.goBack();
		} else {
			finish();
		}
	}

	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 20001);
	}

	public void album() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 20002);
	}

	/**
	 * Compresses at JPEG quality 100 into memory; the bytes are still returned if flush or close
	 * throws.
	 */
	public byte[] getBitmapByte(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		try {
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output.toByteArray();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20001:
				// ACTION_IMAGE_CAPTURE without an output Uri returns a small bitmap in the "data"
				// extra; without it, the page gets no callback.
				if (data.hasExtra("data")) {
					uploadIcon((Bitmap) data.getParcelableExtra("data"));

				}
				break;
			case 20002:
				ContentResolver resolver = getContentResolver();
				// The gallery result is a content Uri, decoded to a full bitmap through
				// MediaStore; if that read fails, the error is printed and the page gets no
				// callback.
				Uri originalUri = data.getData();
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					uploadIcon(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	private void uploadIcon(Bitmap bit) {
		bit = AppUtil.scaleBitmap(bit, 200, 200);

		// The Base64 string becomes one quoted argument, so for mFunctionName "onImage" the call
		// is javascript:onImage('…').
		String image = Base64Util.encode(getBitmapByte(bit));
		mWebView.loadUrl("javascript:" + mFunctionName + "('" + image + "')");
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener: back follows the history-list logic of onBackPressed,
		// while close finishes whatever the page depth.
		if (view.getId() == mBack_btn.getId()) {
			onBackPressed();
		} else if (view.getId() == mClose_btn.getId()) {
			finish();
		}
	}
}
