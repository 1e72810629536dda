/*
 * Shows the user's invite count, both bonus totals, the invite URL and a QR code of it, and opens
 * lists of invitees and bonus records. On every resume a worker thread fetches invite info. A
 * non-null result is stored in dataInviteInfo, and LOAD_INVITE_INFO is posted to msgHandler, which
 * fills the views on the main thread. The copy button reads the same field, so it can copy only
 * after at least one successful load.
 */
package cn.aldelio.lifeBetter.activity.personal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.list.ListInviteActivity;
import cn.aldelio.lifeBetter.activity.list.ListInviteBonusRecordActivity;
import cn.aldelio.lifeBetter.utils.QRTools;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderSignIn;

import com.torderia.commonUtils.activity.BaseActivity;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Sent as the "type" extra so that one record list activity can show either kind of bonus
     * record.
     */
    public static final int INVITE_BONUS_TYPE_BUY_VIP = 1;
    public static final int INVITE_BONUS_TYPE_BUY_VIP_EXTRA = 2;

    private LinearLayout mLoadingLayout;
    /**
     * Message code matched in msgHandler; it is posted only when a load returned data.
     */
    public static final int LOAD_INVITE_INFO = 1;
    /**
     * Holds the last non-null result. A later load that returns null does not overwrite it.
     */
    JSONObject dataInviteInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);


        mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
        // The empty listener makes the overlay clickable, so taps during loading do not reach the
        // buttons below it.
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

        // 邀请记录
        findViewById(R.id.my_invite_bonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteActivity.this, ListInviteBonusRecordActivity.class);
                intent.putExtra("title", "邀请奖励");
                intent.putExtra("type", INVITE_BONUS_TYPE_BUY_VIP);
                startActivity(intent);
            }
        });

        // 对方购买VIP后，自己获得额外奖励
        findViewById(R.id.my_invite_extra_bonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteActivity.this, ListInviteBonusRecordActivity.class);
                intent.putExtra("title", "VIP额外奖励");
                intent.putExtra("type", INVITE_BONUS_TYPE_BUY_VIP_EXTRA);
                startActivity(intent);
            }
        });

        findViewById(R.id.my_invite_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteActivity.this, ListInviteActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a load succeeds the field is null, so the user gets a toast saying no link
                // was fetched.
                if (null != dataInviteInfo) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(
                            CLIPBOARD_SERVICE);
                    try {
                        // If "inviteURL" is missing, getString throws before the toast, so no copy
                        // confirmation is shown.
                        cmb.setPrimaryClip(ClipData.newPlainText("text",
                                dataInviteInfo.getString("inviteURL")));
                        InviteActivity.this.makeToast("邀请链接已复制，发送给好友或者微信群，即可完成分享");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    InviteActivity.this.makeToast("未获取到邀请链接");
                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this); //友盟统计，页面统计
        // Fetches the counts again on each resume, so figures changed elsewhere show up when the
        // user returns.
        loadInviteInfo();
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


    public void loadInviteInfo() {
        startLoading(new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoaderSignIn dataLoaderSignIn = new DataLoaderSignIn();
                JSONObject result = dataLoaderSignIn.getInviteInfo(InviteActivity.this);
                // On a null result, neither the field nor the views change, and the screen keeps
                // any earlier values.
                if (result != null) {
                    dataInviteInfo = result;
                    msgHandler.sendEmptyMessage(LOAD_INVITE_INFO);
                }
                // Runs on both paths, so the loading state started by startLoading ends whether or
                // not data arrived.
                loadingOK();
            }
        }), mLoadingLayout);
    }

    /**
     * Created on the main thread, so handleMessage may safely change views.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_INVITE_INFO) {
                if (dataInviteInfo != null) {
                    // Any missing key throws JSONException and skips the rest of this block. For
                    // example, if "inviteBonus" is absent, the invite count is updated but both
                    // bonuses, the URL and the 400x400 QR image keep their previous content.
                    try {
                        ((TextView) InviteActivity.this.findViewById(R.id.tv_invite_count))
                                .setText("我的邀请人数：" +
                                        dataInviteInfo.getString("inviteCount"));

                        ((TextView) InviteActivity.this.findViewById(R.id.tv_invite_bonus))
                                .setText("邀请奖励：" +
                                        dataInviteInfo.getString("inviteBonus"));

                        ((TextView) InviteActivity.this.findViewById(R.id.tv_vip_bonus))
                                .setText("VIP额外奖励：" +
                                        dataInviteInfo.getString("inviteBonusExtra"));

                        ((TextView) InviteActivity.this.findViewById(R.id.tv_invite_url))
                                .setText(dataInviteInfo.getString("inviteURL"));

                        // 生成二维码
                        Bitmap bitmap = QRTools.createQRImage(
                                dataInviteInfo.getString("inviteURL"),
                                400,
                                400);
                        ((ImageView) findViewById(R.id.iv_invite_qr)).setImageBitmap(bitmap);
                    } catch (JSONException e) {
                        // A missing JSON key is only logged.
                        e.printStackTrace();
                    } catch (WriterException e) {
                        // Thrown by QRTools when the URL cannot be encoded; it is only logged, and
                        // no QR image is set.
                        e.printStackTrace();
                    }

                }
            }
        }

    };

}
