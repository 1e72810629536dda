/*
 * Routes ad requests for one activity to helpers for several ad SDKs. Each instance builds one
 * helper per SDK, and all of them share the same activity and ADListener. Reward-video plays are
 * split between the SDKs by weights read from the static adConfig. Splash, interstitial and
 * native-feed ads each go to a fixed SDK. Native slots first try the app's own ads from the static
 * nativeADList, rotating through it with counters stored by MyUtils local params, and fall back to
 * a GDT native express feed when no own ad is shown. The interstitial object and the loaded native
 * views are held per instance so the destroy methods can release them.
 */
package cn.aldelio.lifeBetter.utils.ad;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.ToastUtil;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleAd;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.commonUtils.activity.WebActivity;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyRandom;
import com.torderia.utils.MyUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDelegater {

    /**
     * App id passed to the GDT interstitial and native express constructors in this class.
     */
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    /*广点通开屏ID*/
    public static final String GDT_SPLASH_POS_ID = "4040637570824726";
    /*广点通激励视频ID*/
    public static final String GDT_VIDEO_POS_ID = "3080992974910226";
    /*广点通插屏ID*/
    public static final String GDT_INSERT_POS_ID = "5041302094554771";
    /*三方广告流ID*/
    public static final String GDT_STREAM_POS_ID = "4061001014755792";

    /**
     * Codes sent as strings to DataLoaderModuleAd.contribute to record which kind of ad was shown
     * or clicked.
     */
    public static final int USER_CONTRIBUTION_TYPE_SPLASH_SHOW = 1;
    public static final int USER_CONTRIBUTION_TYPE_SPLASH_CLICK = 2;
    public static final int USER_CONTRIBUTION_TYPE_CUSTOM_SHOW = 3;
    public static final int USER_CONTRIBUTION_TYPE_CUSTOM_CLICK = 4;
    public static final int USER_CONTRIBUTION_TYPE_VIDEO_SHOW = 5;
    public static final int USER_CONTRIBUTION_TYPE_VIDEO_AWARD = 6;

    /**
     * Keys looked up inside each adRate position object, and also the tags accepted by
     * showVideoAdAssign.
     */
    public static final String AD_PLATFORM_TAG_FEIMA = "feima";
    public static final String AD_PLATFORM_TAG_GDT = "gdt";
    public static final String AD_PLATFORM_TAG_KS = "ks";
    public static final String AD_PLATFORM_TAG_TT = "toutiao";

    public static final int AD_TIME_OUT = 5;
    /**
     * Used as the string key "2" under adRate to find the video weights.
     */
    public static final int CORE_POSITION_ID_VIDEO = 2;

    /**
     * Static, so it is shared by every instance; while it is null or lacks adRate, showVideoAd
     * always plays KS.
     */
    public static JSONObject adConfig;
    /**
     * Collects every view the native express loader returns, including ones never attached, so
     * destroyNativeExpressAD can destroy them.
     */
    private List<NativeExpressADView> nativeExpressADViewList = new ArrayList<>();
    public static int adIndex = 0;
    /**
     * Passed as the minimum and maximum video durations to both the interstitial and the native
     * express ad.
     */
    public static final int VIDEO_DURATION_SETTING_MIN = 5;
    public static final int VIDEO_DURATION_SETTING_MAX = 60;
    private AdDelegaterGDT adDelegaterGDT;
    private AdDelegaterFM adDelegaterFM;
    private AdDelegaterKS adDelegaterKS;
    private Activity activity;
    private ADListener adListener;

    /**
     * Every helper receives this delegate along with the shared activity and listener; the FM
     * helper passes it back through ADListener.onError.
     */
    public AdDelegater(Activity activity, ADListener adListener){
        this.activity = activity;
        this.adListener = adListener;
        adDelegaterGDT = new AdDelegaterGDT(activity,adListener, this);
        adDelegaterFM = new AdDelegaterFM(activity,adListener, this);
        adDelegaterKS = new AdDelegaterKS(activity,adListener, this);

        Log.i("moneyshake",adListener!=null?adListener.toString():"null");
    }

    /**
     * Static one-time SDK setup for all three helpers, independent of any instance.
     */
    public static void init(Activity activity){
        AdDelegaterGDT.init(activity);
        AdDelegaterFM.init(activity);
        AdDelegaterKS.init(activity);
    }

    /**
     * Preloads GDT and KS only; the FM video is loaded separately through cacheFMAd.
     */
    public void cacheAd(){
        adDelegaterGDT.cacheAd();
        adDelegaterKS.cacheAd();
    }

    public void cacheFMAd(){
        adDelegaterFM.cacheAd();
    }

    public void showVideoAd() {
        try {
            // Without adConfig or adRate, KS plays unconditionally. If adRate exists but has no
            // entry for position 2, or all its weights are 0, nothing plays.
            if(adConfig != null && adConfig.has("adRate")) {
                JSONObject adRate = adConfig.getJSONObject("adRate");
                if(adRate.has(""+CORE_POSITION_ID_VIDEO)) {
                    JSONObject positionSetting = adRate.getJSONObject("" + CORE_POSITION_ID_VIDEO);
                    int ks = positionSetting.has(AD_PLATFORM_TAG_KS)?positionSetting.getInt(AD_PLATFORM_TAG_KS):0;
                    int feima = positionSetting.has(AD_PLATFORM_TAG_FEIMA)?positionSetting.getInt(AD_PLATFORM_TAG_FEIMA):0;
                    int gdt = positionSetting.has(AD_PLATFORM_TAG_GDT)?positionSetting.getInt(AD_PLATFORM_TAG_GDT):0;
                    int tt = positionSetting.has(AD_PLATFORM_TAG_TT)?positionSetting.getInt(AD_PLATFORM_TAG_TT):0;
                    int base = ks+feima+gdt+tt;
                    if (base <= 0) {
                        return;
                    }
                    int random = MyRandom.getNumberBetween(1, base);
                    // Example: ks=2, gdt=3 and the others 0 give base 5. A draw of 4 or more plays
                    // KS; lower draws fall through to GDT.
                    if(ks>0&&random>base-ks){
                        adDelegaterKS.showVideo();
                        MobclickAgent.onEvent(activity,"ADVideoKS");
                        Log.i("moneyshake","showKS");
                    }else if(tt>0&&random>feima+gdt){
                        adDelegaterGDT.showVideoAd();
                        MobclickAgent.onEvent(activity,"ADVideoTT");
                        Log.i("moneyshake","showTT");
                    }else if(feima>0&&random>gdt){
                        adDelegaterGDT.showVideoAd();
                        MobclickAgent.onEvent(activity,"ADVideoFeima");
                        Log.i("moneyshake","showFM");
                    }else{
                        adDelegaterGDT.showVideoAd();
                        MobclickAgent.onEvent(activity,"ADVideoGDT");
                        Log.i("moneyshake","showGDT");
                    }
                }
            }else{
                adDelegaterKS.showVideo();
                MobclickAgent.onEvent(activity,"ADVideoKS");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * platformTag must not be null, because a switch on a null String throws NullPointerException.
     * The feima case replaces the FM helper with a new one and calls showVideo immediately after
     * starting the load, so it plays only if the SDK already reports ready; otherwise a toast is
     * shown. Unknown tags play GDT.
     */
    public void showVideoAdAssign(String platformTag){
        switch (platformTag){
            case AD_PLATFORM_TAG_FEIMA:
                adDelegaterFM = new AdDelegaterFM(activity,adListener, this);
                adDelegaterFM.cacheAd();
                adDelegaterFM.showVideo();
                break;
            case AD_PLATFORM_TAG_GDT:
                adDelegaterGDT.showVideoAd();
                break;
            case AD_PLATFORM_TAG_KS:
                adDelegaterKS.showVideo();
                break;
            case AD_PLATFORM_TAG_TT:
                adDelegaterGDT.showVideoAd();
                break;
            default:
                adDelegaterGDT.showVideoAd();
        }
    }

    /**
     * Fallback path that uses only an already cached GDT video; otherwise it shows a toast instead
     * of starting a new load.
     */
    public void showFailVideoAd() {
        if(adDelegaterGDT.isVideoCached()){
            adDelegaterGDT.showVideoAd();
        }else{
            ToastUtil.show("未获取到视频广告");
        }
    }


    /**
     * The first-choice splash goes to KS; showFailSplashAd is the GDT fallback.
     */
    public void showSplashAd(ViewGroup container){
        adDelegaterKS.showSplash(container);
    }


    /**
     * One-shot guard per instance: the first fallback call shows the GDT splash and returns true,
     * and every later call returns false without showing anything.
     */
    private boolean showFail = false;
    public boolean showFailSplashAd(ViewGroup container){
        if(!showFail){
            showFail = true;
            adDelegaterGDT.showSplashAD(container);
            return true;
        }
        return false;
    }

    private UnifiedInterstitialAD insertAD;
    /**
     * Destroys any previous interstitial first, so each instance holds at most one. A null
     * listener is replaced by one that only logs. The ad is created, configured and asked to load,
     * then returned; this method never shows it.
     */
    public UnifiedInterstitialAD initInsertAD(UnifiedInterstitialADListener unifiedInterstitialADListener){
        destroyInsertAD();
        if(unifiedInterstitialADListener == null){
            unifiedInterstitialADListener = new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    Log.i("moneyshake","onADReceive");
                }

                @Override
                public void onVideoCached() {
                    Log.i("moneyshake","onVideoCached");
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("moneyshake","adError:"+adError.getErrorMsg()+","+adError.getErrorCode());
                }

                @Override
                public void onADOpened() {
                    Log.i("moneyshake","onADOpened");
                }

                @Override
                public void onADExposure() {
                    Log.i("moneyshake","onADExposure");
                }

                @Override
                public void onADClicked() {
                    Log.i("moneyshake","onADClicked");
                }

                @Override
                public void onADLeftApplication() {
                    Log.i("moneyshake","onADLeftApplication");
                }

                @Override
                public void onADClosed() {
                    Log.i("moneyshake","onADClosed");
                }
            };
        }
        insertAD = new UnifiedInterstitialAD(activity, GDT_APP_ID,GDT_INSERT_POS_ID, unifiedInterstitialADListener); // 传入Activity
        VideoOption videoOption = new VideoOption.Builder().build();
        insertAD.setVideoOption(videoOption);
        insertAD.setMinVideoDuration(VIDEO_DURATION_SETTING_MIN);
        insertAD.setMaxVideoDuration(VIDEO_DURATION_SETTING_MAX);
        insertAD.loadAD();
        return insertAD;
    }

    /**
     * Closing before destroying releases a showing ad; clearing the field makes repeated calls do
     * nothing.
     */
    public void destroyInsertAD(){
        if(insertAD!=null) {
            insertAD.close();
            insertAD.destroy();
            insertAD = null;
        }
    }

    /**
     * The interstitial is shown through KS, not through the GDT insertAD built by initInsertAD.
     */
    public void showInsertAD(){
        adDelegaterKS.showInsert();
    }

    /**
     * Requests up to 10 full-width, auto-height feed ads for the GDT stream position. When no
     * listener is given, the default one attaches one returned view to viewGroup, and on close it
     * empties and hides that container.
     */
    private NativeExpressAD initNativeExpressAD(ViewGroup viewGroup,NativeExpressAD.NativeExpressADListener nativeExpressADListener){
        if(nativeExpressADListener == null){
            nativeExpressADListener = new NativeExpressAD.NativeExpressADListener(){

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("moneyshake","adError:"+adError.getErrorMsg()+","+adError.getErrorCode());
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    if(list.size()>0) {
                        // One loaded view is picked at random and the rest are never attached.
                        // All of them are tracked for destroyNativeExpressAD.
                        NativeExpressADView nativeExpressADView = list.get(MyRandom.getNumberBetween(0,list.size()-1));
                        viewGroup.addView(nativeExpressADView);
                        nativeExpressADView.render();
                        nativeExpressADViewList.addAll(list);
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake","onRenderFail");
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake","onRenderSuccess");
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake","onADExposure");
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake","onADClicked");
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // Removes every child, not only the closed ad view, then hides the container.
                    if(viewGroup != null && viewGroup.getChildCount() > 0){
                        viewGroup.removeAllViews();
                        viewGroup.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake","onADLeftApplication");
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake","onADOpenOverlay");
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake","onADCloseOverlay");
                }

            };
        }
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), GDT_APP_ID,GDT_STREAM_POS_ID, nativeExpressADListener); // 传入Activity

        VideoOption videoOption = new VideoOption.Builder().build();
        if (videoOption != null) {
            nativeExpressAD.setVideoOption(videoOption);
        }
        nativeExpressAD.setMinVideoDuration(VIDEO_DURATION_SETTING_MIN);
        nativeExpressAD.setMaxVideoDuration(VIDEO_DURATION_SETTING_MAX);
        nativeExpressAD.loadAD(10);
        return nativeExpressAD;
    }

    /**
     * Destroys each tracked view, both attached and unattached.
     */
    public void destroyNativeExpressAD(){
        if(nativeExpressADViewList != null){
            for(int i=0;i<nativeExpressADViewList.size();i++){
                nativeExpressADViewList.get(i).destroy();
            }
        }
    }

    /**
     * The saved adShowSequence is the next index to show. Example: with 3 own ads and a saved
     * value of "3", the index resets to 0, ad 0 is shown, and "1" is saved. If the list is empty,
     * an entry lacks url, ad_name or ad_img, or initOwnAD returns null, the GDT native express
     * feed is loaded instead.
     */
    public void addNativeAD(ViewGroup viewGroup){
        if(nativeADList != null && nativeADList.length() > 0){
            String adShowSequence = MyUtils.getLocalParam("adShowSequence");
            if(adShowSequence == null){
                adShowSequence = "0";
            }
            if(nativeADList.length()<=Integer.parseInt(adShowSequence)){
                adShowSequence = "0";
            }
            try {
                JSONObject ad = nativeADList.getJSONObject(Integer.parseInt(adShowSequence));
                View ownAd = initOwnAD(ad.getString("url"),ad.getString("ad_name"),ad.getString("ad_img"));
                if(ownAd != null){
                    viewGroup.addView(ownAd);
                    MyUtils.setLocalParam("adShowSequence",""+(Integer.parseInt(adShowSequence)+1));
                    // The show is reported on a new thread so the caller does not wait. The cast
                    // requires the activity to be a BaseActivity.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new DataLoaderModuleAd().contribute((BaseActivity)activity,""+USER_CONTRIBUTION_TYPE_CUSTOM_SHOW);
                        }
                    }).start();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initNativeExpressAD(viewGroup,null);
    }

    /**
     * Static list of the app's own ads, shared by all instances; each entry is read for url,
     * ad_name and ad_img.
     */
    public static JSONArray nativeADList;
    /**
     * Rotates with its own popAdShowSequence counter, independent of addNativeAD's counter. The
     * counter is saved before the url is read, so an entry without a url still advances it.
     * Returns null when the list is empty or on a JSON error.
     */
    public static String getNativeAdURL(){
        String url = null;
        if(nativeADList != null && nativeADList.length() > 0){
            String adShowSequence = MyUtils.getLocalParam("popAdShowSequence");
            if(adShowSequence == null){
                adShowSequence = "0";
            }
            if(nativeADList.length()<=Integer.parseInt(adShowSequence)){
                adShowSequence = "0";
            }
            try {
                JSONObject ad = nativeADList.getJSONObject(Integer.parseInt(adShowSequence));
                MyUtils.setLocalParam("popAdShowSequence",""+(Integer.parseInt(adShowSequence)+1));
                url = ad.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Inflates cell_ad_native without a parent and loads img_url as a rounded image. A click opens
     * the url in WebActivity, logs an analytics event and reports the click on a new thread.
     * Returns null when there is no activity, which makes addNativeAD fall back to the GDT feed.
     */
    public View initOwnAD(String url,String title,String img_url){
        if(activity != null){
            View view = activity.getLayoutInflater().inflate(R.layout.cell_ad_native, null);
            DisplayTool.loadRoundImage(activity,img_url,(ImageView)view.findViewById(R.id.ad_img));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity,WebActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("url",url);
                    activity.startActivity(intent);
                    MobclickAgent.onEvent(activity,"ADNativeOwnAccess");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new DataLoaderModuleAd().contribute((BaseActivity)activity,""+USER_CONTRIBUTION_TYPE_CUSTOM_CLICK);
                        }
                    }).start();
                }
            });
            return view;
        }
        return null;
    }

    /**
     * Unlike addNativeAD, this method advances the saved lastDirectAD before reading, so the
     * stored value is the index last opened. Example: with 3 ads, a saved "1" opens ad 2, and a
     * saved "2" wraps to ad 0. The very first call, with nothing saved, opens ad 1.
     */
    public void directOwnAD(){
        if(nativeADList != null && nativeADList.length() > 0){
            String lastDirectAD = MyUtils.getLocalParam("lastDirectAD");
            if(lastDirectAD == null){
                lastDirectAD = "0";
            }
            if(nativeADList.length()>Integer.parseInt(lastDirectAD)+1){
                lastDirectAD = ""+(Integer.parseInt(lastDirectAD)+1);
            } else {
                lastDirectAD = "0";
            }
            MyUtils.setLocalParam("lastDirectAD",lastDirectAD);
            try {
                JSONObject ad = nativeADList.getJSONObject(Integer.parseInt(lastDirectAD));
                Intent intent = new Intent(activity,WebActivity.class);
                intent.putExtra("title",ad.getString("ad_name"));
                intent.putExtra("url",ad.getString("url"));
                activity.startActivity(intent);
                MobclickAgent.onEvent(activity,"ADNativeOwnAccess");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
