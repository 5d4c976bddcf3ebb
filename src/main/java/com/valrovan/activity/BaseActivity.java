/*
 * Base activity that looks up layouts, ids and strings by name through ResourceHelper, and can
 * save any view as a PNG file.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valrovan.sdk.util.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 融合 SDK 界面的基类：布局、控件和文字按名字查找（ResourceHelper），以及截图保存。
 */
public class BaseActivity extends Activity {

	public int layout(String name) {
		return ResourceHelper.getInstance(this).getLayoutId(name);
	}

	public int id(String name) {
		return ResourceHelper.getInstance(this).getId(name);
	}

	public String string(String name) {
		return getString(ResourceHelper.getInstance(this).getStringId(name));
	}

	/**
	 * 把 view 画成 PNG 写入 file，缺少的上级目录先建好。写失败只打印。
	 */
	public void systemScreenshot(File file, View view) {
		// The bitmap takes the view's current size, so the view must already be laid out; a zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
