/*
 * Shows the login screen. WeChat login can start only after the privacy checkbox is ticked, and
 * the policy is shown in a popup web view whose agree button ticks it. On creation it sets the
 * shared CommonConfig host and project name and asks for READ_PHONE_STATE. Once that permission is
 * granted, the device is registered with the server on a background thread. A second back press
 * within two seconds exits the whole app.
 */
package cn.aldelio.lifeBetter.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.wx.WXMain;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.app.AppController;
import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.myview.ProgressWebView;
import com.torderia.utils.CommonConfig;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.WXTools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    public static JSONObject signInResult;
    protected static final int TIMER_RUN = 3;
    public static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    CommonPopupWindow privatePopWindow = null;
    private LinearLayout mLoadingLayout;

    public static final int LOAD_PERIOD_DATA_OK = 1;
    public static final int LOAD_SIGN_IN_DATA_OK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Asked on entry and again after agreeing in the popup if it is still not granted. The
        // answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }

        CommonConfig.getCommonConfig().setHost("http://www.quizhost.example/");
        CommonConfig.getCommonConfig().setProjectName("KnowledgeKing");

        // 设置登录界面的等待界面
        mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
        // An empty click listener makes the loading overlay consume taps, so views under it cannot
        // be clicked while it shows.
        mLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        // The WXMain API is created only when it is missing. This screen then finishes, and
        // WXEntryActivity opens MainActivity or LoginActivity after the response.
        findViewById(R.id.wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) findViewById(R.id.agree_private);
                if (cb.isChecked()) {
                    if (WXMain.weixinAPI == null) {
                        WXMain.initWX(LoginActivity.this);
                    }

                    WXTools.weixinLogin(WXMain.weixinAPI);

                    finish();
                } else {
                    makeToast("你需要仔细阅读隐私协议并勾选同意后方可登录！");
                }
            }
        });

        findViewById(R.id.show_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // privatePopWindow is assigned later in onCreate, but onCreate returns before any
                // click can reach this listener.
                privatePopWindow.showAtLocation(LoginActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });

        // getChildView wires up the popup's web view and its agree and exit buttons.
        privatePopWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_private)
                .setWidthAndHeight(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        ProgressWebView webView = (ProgressWebView) view.findViewById(R.id.private_content);
                        // Returning true after loadUrl keeps followed links inside this web view.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });

                        webView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int newProgress) {
                                // Scales 0–100 page progress to the activity's 0–10000 progress
                                // range; for example, 50 becomes 5000.
                                LoginActivity.this.setProgress(newProgress * 100);
                            }
                        });

                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setBuiltInZoomControls(false);
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        settings.setAppCacheEnabled(true);
                        settings.setDomStorageEnabled(true);

                        webView.loadUrl("http://www.quizhost.example/privacyPolicy_vivo.html");

                        // Ticks the same checkbox the login button checks, so agreeing here
                        // unlocks login.
                        view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                privatePopWindow.dismiss();
                                CheckBox cb = (CheckBox) findViewById(R.id.agree_private);
                                cb.setChecked(true);

                                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                                }
                            }
                        });

                        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The exit button leaves the whole app instead of only closing the
                                // popup.
                                AppController.getInstance().exit();
                            }
                        });
                    }
                })
                .setOutsideTouchable(false)
                .create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this screen's request code is handled. A grant starts a fire-and-forget device
        // registration whose result is ignored.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String getParam = "requestType=registDevice";
                        MyHttpConnection.get("http://www.quizhost.example/KnowledgeKing/SignIn" + "?" + getParam, LoginActivity.this, true);

                    }
                }).start();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event is taken and consumed here. Key repeats and other keys
        // go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exit();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    private void exit() {
        // Presses at 10000 ms and then 11500 ms differ by 1500, so the app exits. A second press
        // at 13000 ms shows the toast again and resets the timer.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            makeToast("再按一次退出应用");
            mExitTime = System.currentTimeMillis();
        } else {
            AppController.getInstance().exit();
        }
    }
}
