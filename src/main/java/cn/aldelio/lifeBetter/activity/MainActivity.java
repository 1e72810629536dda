/*
 * Runs the app's main tabbed screen: checking a tab in the RadioGroup swaps the matching fragment
 * into R.id.content and moves the indicator lines above the tabs. Fragments are built once per
 * button id by FragmentFactory and cached in fragmentMap, so returning to a tab reuses the same
 * instance. onCreate shows the initially checked tab, then sends the user to LoginActivity if no
 * userID is stored. onResume runs an update check and may offer a review reward based on stored
 * timestamps. showPopAD posts SHOW_INSERT to msgHandler, which builds the full-screen ad popup,
 * and the back key needs two presses to exit.
 */
package cn.aldelio.lifeBetter.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.personal.LikeActivity;
import cn.aldelio.lifeBetter.fragment.FragmentFactory;
import cn.aldelio.lifeBetter.utils.UpdateService;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.app.AppController;
import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    UpdateService updateService;
    private FragmentManager fragmentManager;
    CommonPopupWindow couponPackPopWindow = null;
    CommonPopupWindow updatePopWindow = null;
    private RadioGroup radioGroup;
    /**
     * Keyed by Integer.toString of the checked button id; entries are never removed, so each tab's
     * fragment lives as long as this activity.
     */
    private Map<String, Fragment> fragmentMap = new HashMap<>();
    /**
     * Set to whichever fragment was most recently placed into R.id.content, both on tab changes
     * and in onCreate.
     */
    public Fragment currentFragment = null;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * hint.
     */
    private long mExitTime;

    public static JSONObject signInResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        updateService = new UpdateService(this);
        fragmentManager = getFragmentManager();
        radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
        // The listener only fires on later check changes, not for the button already checked in
        // the layout, which is why onCreate repeats the same cache-or-create step below.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Fragment fragment;
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                int selectedRadioButtonID = group.getCheckedRadioButtonId();
                // replace takes the previous tab's fragment out of the container; the cached
                // instance is added back when its tab is checked again.
                if (fragmentMap.containsKey(Integer.toString(selectedRadioButtonID))) {
                    fragment = fragmentMap.get(Integer.toString(selectedRadioButtonID));
                    currentFragment = fragment;
                    transaction.replace(R.id.content, fragment);
                    transaction.commit();
                } else {
                    // The first visit to a tab builds its fragment from the button id and caches
                    // it for reuse.
                    fragment = FragmentFactory.getInstanceByIndex(selectedRadioButtonID);
                    fragmentMap.put(Integer.toString(selectedRadioButtonID), fragment);
                    currentFragment = fragment;
                    transaction.replace(R.id.content, fragment);
                    transaction.commit();
                }
                // onCreate does not call this, so the first tab's lines depend on the visibility
                // set in the layout.
                showLines(selectedRadioButtonID);
            }
        });
        // RadioGroup returns -1 when no button is checked, and that -1 is then passed to
        // FragmentFactory as the index.
        int selectedRadioButtonID = radioGroup.getCheckedRadioButtonId();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragmentMap.containsKey(Integer.toString(selectedRadioButtonID))) {
            currentFragment = fragmentMap.get(Integer.toString(selectedRadioButtonID));
            transaction.replace(R.id.content, currentFragment);
            transaction.commit();
        } else {
            currentFragment = FragmentFactory.getInstanceByIndex(selectedRadioButtonID);
            fragmentMap.put(Integer.toString(selectedRadioButtonID), currentFragment);
            transaction.replace(R.id.content, currentFragment);
            transaction.commit();
        }

        String userID = MyUtils.getLocalParam("userID");

        // The tab fragment has already been committed by this point; finish() closes the activity
        // after LoginActivity is started.
        if (userID == null) {
            makeToast("用户ID为空，请先登录");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }


    }

    /**
     * Each tab shows the two adjacent lines around it: main shows 1 and 2, competition 2 and 3,
     * wallet 3 and 4, personal 4 and 5. Any other id leaves all five lines as they were.
     */
    private void showLines(int selectedRadioButtonID) {
        ImageView line1 = findViewById(R.id.line1);
        ImageView line2 = findViewById(R.id.line2);
        ImageView line3 = findViewById(R.id.line3);
        ImageView line4 = findViewById(R.id.line4);
        ImageView line5 = findViewById(R.id.line5);

        switch (selectedRadioButtonID) {
            case R.id.main:
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.INVISIBLE);
                line4.setVisibility(View.INVISIBLE);
                line5.setVisibility(View.INVISIBLE);
                break;
            case R.id.competition:
                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.INVISIBLE);
                line5.setVisibility(View.INVISIBLE);
                break;
            case R.id.wallet:
                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.INVISIBLE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                line5.setVisibility(View.INVISIBLE);
                break;
            case R.id.personal:
                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.INVISIBLE);
                line3.setVisibility(View.INVISIBLE);
                line4.setVisibility(View.VISIBLE);
                line5.setVisibility(View.VISIBLE);
                break;
        }
    }

    CommonPopupWindow popupWindowInsertAD = null;

    private void showPopAD() {
        // Both values must parse as integers; Integer.parseInt throws NumberFormatException on
        // null or non-numeric text. The ad only shows while the installed version code is below
        // the stored one.
        int installedVersionCode = Integer.parseInt(MyUtils.getVersionCode(this));
        int savedVersionCode = Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"));
        if (installedVersionCode < savedVersionCode) {
            String mAdTSStart = MyUtils.getLocalParam("ad_pop_time");
            // With no native ads loaded, it returns before ad_pop_time is read or written, so a
            // later call can still show the ad.
            if (AdDelegater.nativeADList == null) {
                return;
            }
            //判断时间,当前时间-保存的时间 <= 24 * 60 * 60 无效
            if (mAdTSStart != null) {
                String mCurrentTS = MyDateManager.getTimeStamp();
                // The difference is treated as seconds. For example, stored 1000 and now 90000
                // give 89000, which exceeds 86400, so the ad shows; a diff of 86400 or less
                // returns.
                int mInt_Diff_TS = Integer.parseInt(mCurrentTS) - Integer.parseInt(mAdTSStart);

                int mDayTS = 24 * 60 * 60;
                if (mInt_Diff_TS <= mDayTS) {
                    Log.i("moneyshake", "ad return");
                    return;
                }
            }
            // ad_pop_time is stamped right after posting, so the next call must wait more than a
            // day before showing again.
            msgHandler.sendEmptyMessage(SHOW_INSERT);
            Log.i("moneyshake", "ad show");
            MyUtils.setLocalParam("ad_pop_time", MyDateManager.getTimeStamp());
        } else {
            Log.i("moneyshake", "ad main open");
        }

    }

    public static final int SHOW_INSERT = 10;
    public static final int SHOW_UPDATE = 11;


    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so the popup is built and shown on the UI thread.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SHOW_INSERT) {
                // Each dismiss path below also nulls this field, so any reference left here points
                // to the popup currently on screen.
                popupWindowInsertAD = null;
                popupWindowInsertAD = new CommonPopupWindow.Builder(MainActivity.this)
                        .setView(R.layout.popup_insert_ad)
                        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .setAnimationStyle(R.style.popup_window_anim)//设置动画
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                View closeBtn = view.findViewById(R.id.close);
                                closeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindowInsertAD.dismiss();
                                        popupWindowInsertAD = null;
                                    }
                                });

                                View contentBtn = view.findViewById(R.id.content);
                                contentBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // If no ad URL is available, the tap only closes the popup
                                        // and logs no event.
                                        String targetUrl = AdDelegater.getNativeAdURL();
                                        if (targetUrl != null) {
                                            MobclickAgent.onEvent(MainActivity.this, "ADInsertAccess");
                                            MyUtils.openWebIn(MainActivity.this, "幸运红包", targetUrl);
                                            popupWindowInsertAD.dismiss();
                                            popupWindowInsertAD = null;
                                        } else {
                                            popupWindowInsertAD.dismiss();
                                            popupWindowInsertAD = null;
                                        }
                                    }
                                });
                            }
                        })
                        .setOutsideTouchable(false)
                        .create();
                // The popup fills the window and is centered on the decor view. Because outside
                // touches are off, it closes only through the close button or a content tap.
                View rootview = MainActivity.this.getWindow().getDecorView();
                popupWindowInsertAD.showAtLocation(rootview, Gravity.CENTER, 0, 0);

            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (updateService != null) {
            // Runs an automatic update check on every resume, including the first one after
            // onCreate.
            updateService.checkUpdate(UpdateService.UPDATE_TYPE_AUTO);
        }

        String lastTS = MyUtils.getLocalParam("startTime");
        String commnetBonusStatus = MyUtils.getLocalParam("commnetBonusStatus");
        // No review prompt appears without a stored startTime, or once commnetBonusStatus is "1".
        if (lastTS == null || "1".equals(commnetBonusStatus)) {
            return;
        }
        String nowTS = MyDateManager.getTimeStamp();
        int tsInt = Integer.parseInt(nowTS) - Integer.parseInt(lastTS);
        // The prompt needs more than 120 seconds since startTime; for example, 1000 and 1121 give
        // 121. It also needs the same version-code condition as the ad popup.
        if (tsInt > 2 * 60) {
            if (Integer.parseInt(MyUtils.getVersionCode(this)) < Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))) {
                makeAlert("好评奖励", "你有一个好评奖励待领取，奖励万能卡x5，翻倍卡x5，争霸赛次数x5",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opening LikeActivity leaves startTime unchanged, so the prompt
                                // can reappear on a later resume until commnetBonusStatus becomes
                                // "1".
                                Intent intent = new Intent(MainActivity.this, LikeActivity.class);
                                startActivity(intent);

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Choosing "later" resets startTime, so the prompt waits at least
                                // another two minutes.
                                MyUtils.setLocalParam("startTime", MyDateManager.getTimeStamp());
                            }
                        },
                        "去好评", "下次再说");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with MobclickAgent.onResume in onResume so the analytics session covers the
        // visible period.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * It returns false when the package is not installed (NameNotFoundException) or exposes no
     * ACTION_MAIN activity. Otherwise it starts the first match in a new task and returns true.
     */
    private boolean RunApp(String packagename) {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(packagename, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            PackageManager pManager = getPackageManager();
            List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

            // queryIntentActivities lists the package's ACTION_MAIN activities; only the first one
            // found is launched.
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName, className);

                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the initial key-down of Back is handled here; auto-repeat events with a repeat
        // count above 0 and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            exit();

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    private void exit() {

        // The comparison is strict: presses at 10000 and 11500 ms (gap 1500) exit, a gap of
        // exactly 2000 also exits, and a gap of 2001 only shows the hint again and restarts the
        // window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {

            makeToast("再按一次退出应用");

            mExitTime = System.currentTimeMillis();

        } else {

            AppController.getInstance().exit();

        }

    }
}
