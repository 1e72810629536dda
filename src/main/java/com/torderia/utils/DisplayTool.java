package com.torderia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片显示工具
 */
public class DisplayTool {

	/**
	 * 后台加载网络图片，裁成圆形后显示；地址无效时不显示
	 */
	public static void loadRoundImage(final Context ctx, final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap == null) {
						return;
					}
					final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);
					drawable.setCircular(true);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageDrawable(drawable);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
