// Stand-in for com.dyhdyh.widget:loadingbar 1.x (no registry serves it here): the global loading factories.
// Until setFactory is called, plain spinners are used (the library's own defaults are Material spinners).
package com.dyhdyh.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dyhdyh.widget.loading.factory.DialogFactory;
import com.dyhdyh.widget.loading.factory.LoadingFactory;

public class LoadingConfig {
    private static LoadingFactory mLoadingFactory = new LoadingFactory() {
        @Override
        public View onCreateView(ViewGroup parent) {
            return new ProgressBar(parent.getContext());
        }
    };

    private static DialogFactory mDialogFactory = new DialogFactory<Dialog>() {
        @Override
        public Dialog onCreateDialog(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.setContentView(new ProgressBar(context));
            return dialog;
        }

        @Override
        public void setMessage(Dialog dialog, CharSequence message) {
        }

        @Override
        public int getAnimateStyleId() {
            return 0;
        }
    };

    public static void setFactory(LoadingFactory loadingFactory, DialogFactory dialogFactory) {
        if (loadingFactory != null) {
            mLoadingFactory = loadingFactory;
        }
        if (dialogFactory != null) {
            mDialogFactory = dialogFactory;
        }
    }

    public static LoadingFactory getLoadingFactory() {
        return mLoadingFactory;
    }

    public static DialogFactory getDialogFactory() {
        return mDialogFactory;
    }
}
