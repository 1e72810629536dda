/*
 * Shows the settings screen: back navigation, a "like" entry, a manual update check, log out, and
 * a voice switch stored as "1" or "0" in a local param. The update check runs UpdateManager on a
 * worker thread through startLoading and shows a toast when no newer version is reported. The
 * visibility of the like entry is set twice in onCreate, first by build channel and then by
 * checkLimitShow's version comparison. checkLimitShow runs last, so its result is the one that
 * stands.
 */
package cn.aldelio.lifeBetter.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.LoginActivity;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyUtils;
import com.torderia.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private LinearLayout mLoadingLayout;

    JSONObject signInResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
        // The empty listener makes the overlay clickable, so taps during the update check do not
        // reach the rows below.
        mLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, LikeActivity.class);
                startActivity(intent);
            }
        });

        // Hides the like entry for one channel value. checkLimitShow sets this same view's
        // visibility again later in onCreate.
        String channel = MyUtils.getMeta(this, "UMENG_CHANNEL");
        if ("huawei".equals(channel)) {
            findViewById(R.id.like).setVisibility(View.GONE);
        }

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //检查应用更新版本
                        //传入服务器上检查更新版本信息的URL
                        UpdateManager um = new UpdateManager(SettingActivity.this,
                                "https://www.appmaker.example/KnowledgeKing/SignIn?requestType=update");
                        // hasAlert is static, so this reset applies to every UpdateManager before
                        // this check runs.
                        UpdateManager.hasAlert = false;
                        // A false return shows the up-to-date toast. loadingOK then runs on both
                        // paths.
                        if (!um.checkUpdate(false, false)) {
                            SettingActivity.this.makeToast("当前已是最新版！");
                        }
                        loadingOK();
                    }
                }), mLoadingLayout);
            }
        });
        findViewById(R.id.advise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyUtils.exit is called with this activity before the login screen is started.
                MyUtils.exit(SettingActivity.this);
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // An unset value defaults to "1". Only an exact "0" turns the switch off; for example,
        // null or "2" leaves it on.
        String voice_switch = MyUtils.getLocalParam("voice_switch");
        if (voice_switch == null) {
            voice_switch = "1";
        }
        // The initial state is set before the listener is attached below, so this setChecked does
        // not write the param back.
        if ("0".equals(voice_switch)) {
            ((Switch)(findViewById(R.id.switch_voice))).setChecked(false);
        } else {
            ((Switch)(findViewById(R.id.switch_voice))).setChecked(true);
        }

        ((Switch)(findViewById(R.id.switch_voice))).setOnCheckedChangeListener(new
                                                                                       CompoundButton.OnCheckedChangeListener() {
            // Writes the same "1"/"0" values read above, so the stored param stays in the
            // two-state form that onCreate expects.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.i("moneyshake", String.valueOf(isChecked));
                if (isChecked) {
                    MyUtils.setLocalParam("voice_switch", "1");
                    Log.i("moneyshake", "声音打开");
                } else {
                    MyUtils.setLocalParam("voice_switch", "0");
                    Log.i("moneyshake", "声音关闭");
                }
            }
        });

        // Runs after the channel check, so this decides the final visibility of the like entry.
        checkLimitShow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this); //友盟统计，页面统计
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this); //友盟统计，页面统计
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }

    };

    /**
     * 版本限制，是否展示
     */
    private void checkLimitShow() {
        // VIP开关控制
        int versionCode = Integer.parseInt(MyUtils.getVersionCode(this));
        // The local params read here must hold decimal integers, because Integer.parseInt throws
        // NumberFormatException on null or non-numeric text.
        int versionCodeVIPControl = Integer.parseInt(
                MyUtils.getLocalParam("vip_control_version_code"));
        // The like entry is shown only while the installed version code is below the stored
        // ad_control_version_code. For example, installed 12 with threshold 15 gives VISIBLE, and
        // 15 with 15 gives GONE.
        if (Integer.parseInt(MyUtils.getVersionCode(this))
                < Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))) {
            findViewById(R.id.like).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.like).setVisibility(View.GONE);
        }

        // 付费开关控制
        int versionCodePayControl = Integer.parseInt(MyUtils.getVersionCode(this));
        int versionCodePayControlLocal = Integer.parseInt(
                MyUtils.getLocalParam("pay_control_version_code"));

    }
}
