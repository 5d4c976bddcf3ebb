package com.valrovan.hosted;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrovan.sdk.util.AndroidNotificator;
import com.valrovan.sdk.util.NotifivationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.valrovan.hosted.Hosted.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Test
	public void eachBroadcastPostsItsOwnNotificationOnTheGameChannel() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, AndroidNotificator.class).putExtra("title", "签到").putExtra("content", "今日奖励"));
		app.sendBroadcast(new Intent(app, AndroidNotificator.class).putExtra("title", "活动").putExtra("content", "双倍经验"));
		idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("valroVanLocalPush", nm.getNotificationChannel("valroVan").getName().toString());
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		assertEquals("签到", shadowOf(posted.get(0)).getContentTitle().toString());
		assertEquals("双倍经验", shadowOf(posted.get(1)).getContentText().toString());
		assertEquals("valroVan", posted.get(1).getChannelId());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals("UNITY_NOTIFRECEIVE", tap.getAction());
		assertEquals(NotifivationReceiver.class.getName(), tap.getComponent().getClassName());
	}
}
