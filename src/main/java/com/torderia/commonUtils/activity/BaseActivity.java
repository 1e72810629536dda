package com.torderia.commonUtils.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torderia.utils.HTTPUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 页面基类：提示、对话框、加载层、返回回调、支付入口。提示、对话框、加载层可在任意线程调用。
 */
public class BaseActivity extends Activity {

	// 返回本页面时执行一次
	private CallbackListener onActivityBack;

	// 当前加载层
	private LinearLayout loadingLayout;

	@Override
	protected void onResume() {
		super.onResume();
		if (onActivityBack != null) {
			CallbackListener callbackListener = onActivityBack;
			onActivityBack = null;
			callbackListener.handle();
		}
	}

	public void setOnActivityBack(CallbackListener callbackListener) {
		onActivityBack = callbackListener;
	}

	public void makeToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, msg.length() < 10 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
			}
		});
	}

	public void makeAlert(final String title, final String message, final DialogInterface.OnClickListener okClick,
			final DialogInterface.OnClickListener cancelClick, final String okString, final String cancelString) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder myAlert = new AlertDialog.Builder(BaseActivity.this);
				myAlert.setTitle(title).setMessage(message);
				myAlert.setPositiveButton(okString == null ? "确定" : okString, okClick);
				if (cancelClick != null) {
					myAlert.setNegativeButton(cancelString == null ? "取消" : cancelString, cancelClick);
				}
				myAlert.show();
			}
		});
	}

	/**
	 * 显示加载层并启动任务，任务结束时须调用loadingOK()
	 */
	public void startLoading(Thread task, final LinearLayout loadingLayout) {
		this.loadingLayout = loadingLayout;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
		task.start();
	}

	public void loadingOK() {
		final LinearLayout layout = loadingLayout;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (layout != null) {
					layout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 向支付服务下单（工作线程调用），并显示支付服务的答复。
	 * 订单在此不视为已支付，callbackListener 不会被调用。
	 */
	public void choosePayWay(String payUrl, HashMap<String, String> params, CallbackListener callbackListener) {
		JSONObject result = HTTPUtils.postSimple(this, payUrl, params);
		if (result == null) {
			makeToast("网络异常，下单失败！");
			return;
		}
		makeAlert("支付", result.optString("message", result.toString()), null, null, null, null);
	}
}
