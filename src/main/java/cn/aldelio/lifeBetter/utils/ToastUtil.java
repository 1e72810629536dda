/*
 * Shows toasts with the application instance as context. Text of ten or more characters gets the
 * long duration; for example, nine characters stay short.
 */
package cn.aldelio.lifeBetter.utils;

import android.widget.Toast;

import com.torderia.app.AppController;

public class ToastUtil {
    public static void show(CharSequence text) {
        if (text.length() < 10) {
            Toast.makeText(AppController.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AppController.getInstance(), text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLongTime(CharSequence text){
        Toast.makeText(AppController.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    public static void show(int resId) {
        // The string resource is resolved first, so the same length rule applies.
        show(AppController.getInstance().getString(resId));
    }
}
