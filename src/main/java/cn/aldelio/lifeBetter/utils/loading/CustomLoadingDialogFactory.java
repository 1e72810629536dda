/*
 * Supplies the loading library's dialog: a titleless Dialog showing a bare ProgressBar, with no
 * message text.
 */
package cn.aldelio.lifeBetter.utils.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.dyhdyh.widget.loading.factory.DialogFactory;

/**
 * 加载对话框：透明背景上的转圈
 */
public class CustomLoadingDialogFactory implements DialogFactory<Dialog> {

    @Override
    public Dialog onCreateDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // A fully transparent background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Not cancelable, so the back key can't close it; in TaskUtil it goes away only through
        // dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void setMessage(Dialog dialog, CharSequence message) {
    }

    @Override
    public int getAnimateStyleId() {
        return 0;
    }
}
