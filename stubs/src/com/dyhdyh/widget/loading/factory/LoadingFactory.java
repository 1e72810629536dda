// Stand-in for com.dyhdyh.widget:loadingbar 1.x (no registry serves it here): the factory of the in-page loading view.
package com.dyhdyh.widget.loading.factory;

import android.view.View;
import android.view.ViewGroup;

public interface LoadingFactory {
    View onCreateView(ViewGroup parent);
}
