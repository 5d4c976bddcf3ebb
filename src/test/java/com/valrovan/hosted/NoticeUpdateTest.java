/*
 * Robolectric tests of the notice and update dialogs, which are activities started by static show
 * methods from a plain game activity. next() takes the intent the game started and builds that
 * activity through setup. Each test can then read its views by resource name, click buttons and
 * check whether it finishes. A close callback, when given, increments closed, which proves that
 * the dismiss paths call back exactly once. The update tests also check the download intent, and
 * that a forced update survives back presses and kills the process only on exit.
 */
package com.valrovan.hosted;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.UpdateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.valrovan.hosted.Hosted.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeUpdateTest {
	/**
	 * A local address that is only compared with intent data; no test fetches it.
	 */
	private static final String APK = "http://127.0.0.1:18080/download/game.apk";
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Starts at zero for each test, since JUnit makes a fresh instance for every test method.
	 */
	private int closed;

	private <T extends Activity> T next(Class<T> cls) {
		// Uses the game's next started intent, so each call consumes one dialog start, in order.
		return Robolectric.buildActivity(cls, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity screen, String name) {
		return ((TextView) screen.findViewById(id(screen, name))).getText().toString();
	}

	private static void click(Activity screen, String name) {
		screen.findViewById(id(screen, name)).performClick();
	}

	@Test
	public void textNoticeShowsTitleAndContentAndOkCloses() {
		FusionNoticeDialogActivity.showNoticeDialog(game, "维护公告", "今晚<b>22点</b>维护", () -> closed++);
		FusionNoticeDialogActivity notice = next(FusionNoticeDialogActivity.class);
		assertEquals("维护公告", text(notice, "ln_bulletin_title_txt"));
		// The bold tag is gone from the text, so the content is rendered as HTML; the web view
		// stays hidden for text notices.
		assertEquals("今晚22点维护", text(notice, "ln_bulletin_content_txt"));
		assertEquals(View.GONE, notice.findViewById(id(notice, "ln_bulletin_content_web")).getVisibility());
		click(notice, "lnfusion_notice_ok_btn");
		assertTrue(notice.isFinishing());
		assertEquals(1, closed);
	}

	@Test
	public void webNoticeLoadsPageUnderProtocolTitleAndCloseButtonCloses() {
		FusionNoticeDialogActivity.showWebDialog(game, "http://127.0.0.1:18080/protocol", () -> closed++);
		FusionNoticeDialogActivity notice = next(FusionNoticeDialogActivity.class);
		// The web dialog sets its own title although only a URL is passed, and shows the web view
		// loaded with that URL.
		assertEquals("用户协议", text(notice, "ln_bulletin_title_txt"));
		WebView web = notice.findViewById(id(notice, "ln_bulletin_content_web"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://127.0.0.1:18080/protocol", shadowOf(web).getLastLoadedUrl());
		click(notice, "ln_bulletin_ibtn_close");
		assertTrue(notice.isFinishing());
		assertEquals(1, closed);
	}

	@Test
	public void screenshotButtonSavesScreenAsPng() {
		FusionNoticeDialogActivity.showNoticeDialog(game, "公告", "内容", null);
		FusionNoticeDialogActivity notice = next(FusionNoticeDialogActivity.class);
		click(notice, "lnfusion_notice_screenshot_btn");
		// The screenshot becomes the only file under valrovan/save in external storage and is as
		// wide as the dialog's decor view; the dialog stays open.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "valrovan/save").listFiles();
		assertEquals(1, saved.length);
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		assertNotNull(png);
		assertEquals(notice.getWindow().getDecorView().getWidth(), png.getWidth());
		assertEquals("截图已保存到相册目录", ShadowToast.getTextOfLatestToast());
		assertFalse(notice.isFinishing());
	}

	@Test
	public void optionalUpdateOpensDownloadOrIsDismissed() {
		// A null title falls back to "更新提示". Confirming an optional update opens the APK URL with
		// ACTION_VIEW and closes the dialog.
		UpdateDialogActivity.showNoticeDialog(game, null, "修复了已知问题", APK, false);
		UpdateDialogActivity update = next(UpdateDialogActivity.class);
		assertEquals("更新提示", text(update, "lnfusion_notice_title_txt"));
		assertEquals("修复了已知问题", text(update, "lnfusion_notice_content_txt"));
		click(update, "lnfusion_notice_ok_btn");
		Intent download = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(APK, download.getDataString());
		assertTrue(update.isFinishing());

		// Empty content with a given title; the exit button simply closes the optional dialog.
		UpdateDialogActivity.showNoticeDialog(game, "发现新版本", "", APK, false);
		UpdateDialogActivity later = next(UpdateDialogActivity.class);
		assertEquals("发现新版本", text(later, "lnfusion_notice_title_txt"));
		click(later, "lnfusion_notice_exit_btn");
		assertTrue(later.isFinishing());
	}

	@Test
	public void forcedUpdateCannotBeLeftButExitEndsTheApp() {
		UpdateDialogActivity.showNoticeDialog(game, null, "必须更新", APK, true);
		UpdateDialogActivity update = next(UpdateDialogActivity.class);
		// With force set, back does not close the dialog, and confirming opens the download but
		// leaves the dialog open. Only exit leaves, and it also kills this process.
		update.onBackPressed();
		assertFalse(update.isFinishing());
		click(update, "lnfusion_notice_ok_btn");
		assertEquals(APK, shadowOf(update).getNextStartedActivity().getDataString());
		assertFalse(update.isFinishing());
		click(update, "lnfusion_notice_exit_btn");
		assertTrue(update.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
