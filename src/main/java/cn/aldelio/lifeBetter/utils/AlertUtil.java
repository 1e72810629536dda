/*
 * Builds and shows simple alert dialogs. One overload gives a single dismiss button; the other
 * wires optional positive and negative callbacks with default labels. Both defer show() through a
 * Handler created on the calling thread, so callers must be on a thread with a Looper, normally
 * the UI thread.
 */
package cn.aldelio.lifeBetter.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class AlertUtil {
    public static void makeAlert(Context activity, String title, String message) {
        final AlertDialog.Builder myAlert = new AlertDialog.Builder(activity);
        //获取AlertDialog对象
        myAlert.setTitle(title) //设置标题
                .setMessage(message);
        // The only button is negative and just dismisses, so the dialog passes no result back to
        // the caller.
        myAlert.setNegativeButton("确定", new DialogInterface.OnClickListener() {//添加colsebtn按钮
            public void onClick(DialogInterface di, int i) {
                //响应事件
                di.dismiss();
            }
        });
        //finally to show the Alert
        Handler handler = new Handler();
        // Posting runs show() on a later pass of the calling thread's message loop rather than
        // inside this call.
        handler.post(new Runnable() {

            @Override
            public void run() {
                myAlert.show();
            }

        });

    }


    public static void makeAlert(Context activity, String title, String message,
                                 DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick,
                                 String okString, String cancelString) {
        final AlertDialog.Builder myAlert = new AlertDialog.Builder(activity);

        myAlert.setTitle(title) //设置标题
                .setMessage(message);

        if (okClick != null) {
            myAlert.setPositiveButton(okString == null ? "确定" : okString, okClick);
        }
        if (cancelClick != null) {
            myAlert.setNegativeButton(cancelString == null ? "取消" : cancelString, cancelClick);
        }
        // With neither callback given the dialog would have no buttons, so a dismiss-only positive
        // button is added. For example, both callbacks null with okString "Got it" yields one "Got
        // it" button. A null okString falls back to the default label in every branch.
        if (okClick == null && cancelClick == null) {
            myAlert.setPositiveButton(okString == null ? "确定" : okString, new DialogInterface.OnClickListener() {//添加colsebtn按钮
                public void onClick(DialogInterface di, int i) {
                    //响应事件
                    di.dismiss();
                }
            });
        }

        //finally to show the Alert
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                myAlert.show();
            }

        });

    }
}
