/*
 * Robolectric tests of FloatWebViewActivity, the in-game web screen opened by its static start
 * method from a game activity. The page talks to the screen through a JavascriptListener
 * registered on the WebView as valrovanJS. The tests call that object directly, drain the main
 * looper, and check the title, back handling, camera upload and closing. URLs point at a local
 * address that Robolectric's WebView only records, so nothing goes over the network.
 */
package com.valrovan.hosted;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrovan.activity.FloatWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static com.valrovan.hosted.Hosted.id;
import static com.valrovan.hosted.Hosted.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
	private static final String URL = "http://127.0.0.1:18080/h5/events";

	private FloatWebViewActivity open() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FloatWebViewActivity.start(game, URL);
		return Robolectric.buildActivity(FloatWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static ShadowWebView web(Activity screen) {
		return shadowOf((WebView) screen.findViewById(id(screen, "ln_fusion_floatmenu_webView")));
	}

	private static FloatWebViewActivity.JavascriptListener bridge(Activity screen) {
		return (FloatWebViewActivity.JavascriptListener) web(screen).getJavascriptInterface("valrovanJS");
	}

	@Test
	public void pageSetsTitleAndClosesThroughBridge() throws Exception {
		FloatWebViewActivity screen = open();
		assertEquals(URL, web(screen).getLastLoadedUrl());
		FloatWebViewActivity.JavascriptListener js = bridge(screen);
		// Every interface method must carry @JavascriptInterface on the registered class, since
		// current Android does not expose unannotated methods to page scripts.
		for (Method m : FloatWebViewActivity.JavascriptListener.class.getMethods()) {
			Method exposed = js.getClass().getMethod(m.getName(), m.getParameterTypes());
			assertTrue(m.getName(), exposed.isAnnotationPresent(JavascriptInterface.class));
		}
		js.setTitle("活动中心");
		// Draining the looper first runs anything the bridge posted to the main thread.
		idle();
		assertEquals("活动中心", ((TextView) screen.findViewById(id(screen, "ln_fusion_floatmenu_title"))).getText().toString());
		js.close();
		idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backGoesToPreviousPageThenLeaves() {
		FloatWebViewActivity screen = open();
		ShadowWebView web = web(screen);
		web.performSuccessfulPageLoadClientCallbacks(); // pages from here on load and report
		WebView view = screen.findViewById(id(screen, "ln_fusion_floatmenu_webView"));
		view.loadUrl(URL + "/list");
		view.loadUrl(URL + "/detail");
		idle();
		// Forced, so the back button has history to return to whatever the shadow recorded.
		web.setCanGoBack(true);

		// The on-screen back button steps back one page and keeps the screen. The system back
		// press does not call goBack again and leaves.
		screen.findViewById(id(screen, "ln_fusion_floatmenu_back_btn")).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cameraPhotoIsUploadedToPageCallbackThenCloseLeaves() {
		FloatWebViewActivity screen = open();
		// The bridge call starts the camera for a result and names the page function that will
		// receive the picture.
		bridge(screen).upload("1", "onPhoto");
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// A 640×480 photo comes back in the "data" extra. The screen answers by loading
		// javascript:onPhoto('…') with a Base64 JPEG inside.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		String call = web(screen).getLastLoadedUrl();
		String prefix = "javascript:onPhoto('";
		assertTrue(call, call.startsWith(prefix) && call.endsWith("')"));
		// Strips the prefix and the two closing characters before decoding. The decoded image is
		// 200×200, so the 640×480 photo is resized to a square.
		byte[] jpeg = Base64.decode(call.substring(prefix.length(), call.length() - 2), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(200, sent.getWidth());
		assertEquals(200, sent.getHeight());

		screen.findViewById(id(screen, "ln_fusion_floatmenu_close")).performClick();
		assertTrue(screen.isFinishing());
	}
}
