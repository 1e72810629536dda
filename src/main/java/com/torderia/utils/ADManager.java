/*
 * Shows an interstitial ad only when the "adState" value from MyUtils.getLocalParam is "1", by
 * calling showZhiMeng; the other show methods are separate entry points.
 */
package com.torderia.utils;

import android.content.Context;

public class ADManager {
	public static int AD_PROVIDER = -1;

	public static boolean OPEN_ZHIMENG = true;
	public static boolean OPEN_YOUMI = true;
	public static boolean OPEN_BAYI = true;

	public static void showInsertAD(Context context) {
		// The null check must come first, since calling equals on a null value would throw; the
		// value is fetched twice, once for each check.
		if (MyUtils.getLocalParam("adState") != null
				&& MyUtils.getLocalParam("adState").equals("1")) {
			// 1=为智盟
			showZhiMeng(context);
		}

	}

	/** 开屏广告 **/
	public static void showOpen(Context context) {

	}


	public static void showZhiMeng(Context context) {

	}

	public static void showTencent(Context context) {

	}

	public static void showJingzhong(Context context) {

	}

	public static void showYoumi(Context context) {

	}

	public static void showBayi(Context context) {

	}

	public static void showOfferWallJuyou(Context context) {

	}

	public static void showOfferWallYoumi(Context context) {

	}

	public static void showOfferWallDianjoy(Context context) {

	}

}
