// Stand-in for com.dyhdyh.widget:loadingbar 1.x (no registry serves it here): a loading view laid over a
// parent, built by LoadingConfig's LoadingFactory. The parent is the view itself if it is a FrameLayout or
// RelativeLayout, otherwise its immediate parent.
package com.dyhdyh.widget.loading.bar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dyhdyh.widget.loading.LoadingConfig;

import java.util.HashMap;
import java.util.Map;

public class LoadingBar {
    private static final Map<View, LoadingBar> LOADINGBARS = new HashMap<>();

    private ViewGroup parent;
    private View loadingView;

    private LoadingBar(ViewGroup parent) {
        this.parent = parent;
        if (parent != null) {
            loadingView = LoadingConfig.getLoadingFactory().onCreateView(parent);
        }
    }

    public static LoadingBar make(View parent) {
        ViewGroup suitable = findSuitableParent(parent);
        cancel(parent);
        LoadingBar loadingBar = new LoadingBar(suitable);
        LOADINGBARS.put(suitable, loadingBar);
        return loadingBar;
    }

    public void show() {
        if (parent != null && loadingView.getParent() == null) {
            parent.addView(loadingView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void cancel() {
        if (parent != null) {
            parent.removeView(loadingView);
        }
    }

    public static void cancel(View parent) {
        LoadingBar loadingBar = LOADINGBARS.remove(findSuitableParent(parent));
        if (loadingBar != null) {
            loadingBar.cancel();
        }
    }

    public static void release() {
        for (LoadingBar loadingBar : LOADINGBARS.values()) {
            loadingBar.cancel();
        }
        LOADINGBARS.clear();
    }

    private static ViewGroup findSuitableParent(View parent) {
        if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {
            return (ViewGroup) parent;
        }
        return parent.getParent() instanceof ViewGroup ? (ViewGroup) parent.getParent() : null;
    }
}
