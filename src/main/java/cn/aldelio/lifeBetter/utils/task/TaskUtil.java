/*
 * Runs one TaskDelegator behind a loading dialog, moving between the UI thread and a new worker
 * thread.
 */
package cn.aldelio.lifeBetter.utils.task;

import android.app.Activity;
import android.app.Dialog;

import com.dyhdyh.widget.loading.LoadingConfig;

/**
 * 显示加载框，在后台线程执行任务，结束后关闭加载框
 */
public class TaskUtil {

    public static void loadingTask(final Activity activity, final TaskDelegator delegator) {
        // Dialog creation is posted to the UI thread, so loadingTask may be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = LoadingConfig.getDialogFactory().onCreateDialog(activity);
                dialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // processTask runs off the UI thread, so any view changes it makes
                            // must be posted back by itself.
                            delegator.processTask();
                        } finally {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }
}
