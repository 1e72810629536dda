/*
 * Builds the loading view that the loading library puts into a page: a FrameLayout holding one
 * ProgressBar, centred at its own size.
 */
package cn.aldelio.lifeBetter.utils.loading;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dyhdyh.widget.loading.factory.LoadingFactory;

/**
 * 页面内加载：居中的转圈，遮住下层点击
 */
public class CustomLoadingBarFactory implements LoadingFactory {

    @Override
    public View onCreateView(ViewGroup parent) {
        FrameLayout layout = new FrameLayout(parent.getContext());
        // Being clickable, the frame consumes taps instead of passing them to the views below.
        layout.setClickable(true);
        layout.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }
}
