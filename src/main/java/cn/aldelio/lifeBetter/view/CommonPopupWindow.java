/*
 * Builds a PopupWindow through a Builder that records a layout, a size, an animation, an
 * outside-touch flag and a view callback. create then applies all of them at once. The constructor
 * is private, so create is the only way to get an instance.
 */
package cn.aldelio.lifeBetter.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 通用弹窗，由 Builder 创建
 */
public class CommonPopupWindow extends PopupWindow {

    private CommonPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * create calls this with the inflated content view and its layout id, so the caller can find
     * and wire child views.
     */
    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    public static class Builder {
        private Context context;
        private int layoutResId;
        private int width;
        private int height;
        private int animationStyle;
        private ViewInterface listener;
        private boolean touchable;

        /**
         * Fields left unset stay 0 or false and are passed to create as they are, so setView must
         * be called before create.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        /**
         * 加载布局、建窗口，并在返回前回调 getChildView
         */
        public CommonPopupWindow create() {
            // The layout is inflated with no parent, so its root's layout params are dropped and
            // the size comes only from width and height.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            CommonPopupWindow popupWindow = new CommonPopupWindow(view, width, height);
            popupWindow.setAnimationStyle(animationStyle);
            // The transparent background lets outside touches and the back key dismiss the window
            // on older Android versions, where a null background blocks them.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(touchable);
            if (listener != null) {
                // The callback runs before the window is returned, and therefore before it is
                // shown.
                listener.getChildView(view, layoutResId);
            }
            return popupWindow;
        }
    }
}
