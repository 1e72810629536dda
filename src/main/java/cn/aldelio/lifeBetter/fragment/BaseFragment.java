/*
 * Base for fragments that need toasts from any thread. makeToast puts the text in a message to a
 * handler bound to the thread that built the fragment, and that handler passes it to
 * ToastUtil.show, so the toast is shown there.
 */
package cn.aldelio.lifeBetter.fragment;

import android.app.Fragment;
import android.os.Handler;
import android.os.Message;

import cn.aldelio.lifeBetter.utils.ToastUtil;

abstract public class BaseFragment extends Fragment {

    public static final int MSG_MAKE_TOAST = 1;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MAKE_TOAST:
                    ToastUtil.show((String) msg.obj);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void makeToast(String msg){
        Message messageMake = mHandler.obtainMessage();
        messageMake.what = MSG_MAKE_TOAST;
        messageMake.obj = msg;
        mHandler.sendMessage(messageMake);
    }
}
