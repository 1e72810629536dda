package com.torderia.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：保存实例，记录打开的页面及前台页面，退出时关闭全部页面。
 */
public class AppController extends Application {

	private static AppController instance;

	// 打开的页面
	private List<Activity> activityList = new LinkedList<Activity>();

	// 前台页面
	private Activity frontActivity;

	public static AppController getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activityList.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				frontActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (frontActivity == activity) {
					frontActivity = null;
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
		});
	}

	public Activity getFrontActivity() {
		return frontActivity;
	}

	/**
	 * 关闭全部页面并结束进程
	 */
	public void exit() {
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
		Process.killProcess(Process.myPid());
	}
}
