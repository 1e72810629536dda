// Stand-in for the Tencent GDT ad SDK (com.qq.e): a plain view with the word 广告.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.TextView;

public class NativeExpressADView extends TextView {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setText("广告");
    }

    public void render() {
        post(() -> { listener.onRenderSuccess(this); listener.onADExposure(this); });
    }

    public void destroy() {}
}
