/*
 * Shows the about screen: the app version name, the user ID when one is stored, a manual update
 * check, a privacy policy page opened in a web view, and a support QR image taken from remote
 * config. On each resume a worker thread started through startLoading fetches the "base" config
 * into dataConfigBase. It then posts LOAD_BASE_DATA_OK to msgHandler, which runs on the main
 * thread and either loads the image or shows a toast. updateService lives from onCreate to
 * onDestroy.
 */
package cn.aldelio.lifeBetter.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import com.torderia.commonUtils.activity.WebActivity;
import cn.aldelio.lifeBetter.utils.UpdateService;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderGetConfig;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Message code posted by the loader thread and matched in msgHandler.
     */
    public static final int LOAD_BASE_DATA_OK = 1;

    private LinearLayout mLoadingLayout;

    /**
     * Created in onCreate, used by the update button, and released in onDestroy.
     */
    UpdateService updateService;

    /**
     * Written by the loader thread and read by msgHandler. It is null when the config fetch
     * returned nothing, and the handler then shows a toast instead of the image.
     */
    JSONObject dataConfigBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
        // The empty listener makes the overlay clickable, so taps during loading are consumed by
        // it instead of reaching the views underneath.
        mLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 升级工具类实例化，传入当前Activity
        updateService = new UpdateService(this);
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateService.checkUpdate(UpdateService.UPDATE_TYPE_MANUAL);
            }
        });
        ((TextView) findViewById(R.id.tv_version)).setText(MyUtils.getVersionName(this));

        // When no user ID is stored, the label keeps its layout text.
        if (MyUtils.getUserID() != null) {
            ((TextView) findViewById(R.id.tv_userid)).setText(
                    "用户ID:" + MyUtils.getUserID());
        }

        findViewById(R.id.show_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                intent.putExtra("title", "隐私协议");
                intent.putExtra("url", "http://www.appmaker.example/privacyPolicy_vivo.html");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this); //友盟统计，页面统计
        // Reloads on every resume, so the QR image is fetched again each time the screen comes
        // back.
        loadBaseInfo();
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

    @Override
    protected void onDestroy() {
        if (updateService != null) {
            updateService.destroy();
        }
        super.onDestroy();
    }

    public void loadBaseInfo() {
        // The config is fetched off the main thread; results return through msgHandler because
        // views may only be changed on the thread that created them.
        startLoading(new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoaderGetConfig dataLoaderGetConfig = new DataLoaderGetConfig();
                dataConfigBase = dataLoaderGetConfig.getConfig(AboutActivity.this, "base");

                // The message is sent whether or not the fetch succeeded, so the handler chooses
                // between the image and the toast.
                msgHandler.sendEmptyMessage(LOAD_BASE_DATA_OK);
                loadingOK();
            }
        }), mLoadingLayout);
    }


    /**
     * Built on the main thread with the no-argument constructor, so handleMessage runs on the main
     * looper.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_BASE_DATA_OK) {
                if (dataConfigBase != null) {
                    try {
                        // A missing "support_wx" key throws JSONException, which is only printed,
                        // and the image view stays as laid out.
                        DisplayTool.loadRoundImage(AboutActivity.this,
                                dataConfigBase.getString("support_wx"),
                                (ImageView) AboutActivity.this.findViewById(R.id.iv_support_qr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    AboutActivity.this.makeToast("异常，未获取到客服二维码");
                }
            }
        }

    };
}
