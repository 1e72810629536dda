// Stand-in for com.dyhdyh.widget:loadingbar 1.x (no registry serves it here): the factory of the loading dialog.
package com.dyhdyh.widget.loading.factory;

import android.app.Dialog;
import android.content.Context;

public interface DialogFactory<D extends Dialog> {
    D onCreateDialog(Context context);

    void setMessage(D dialog, CharSequence message);

    int getAnimateStyleId();
}
