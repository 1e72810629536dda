/*
 * Runs rewarded-video ads through several ad SDKs behind one singleton. init stores the Activity
 * context and picks a device identifier, then loadNow fetches the app config and initializes each
 * SDK whose keys are present. loadAd fetches an ad config through ADtools, whose is_video_type
 * string selects one inner wrapper; that wrapper loads through its SDK and answers a
 * LoadResultListener with "ok" or "error". On "ok" the caller's IRewardVideoAdListener gets
 * onAdSuccess and isReady turns true; on "error" the failed type is recorded in ADtools and the
 * config is fetched again. showAd dispatches on the same string, and a wrapper whose ad is not
 * ready reports the failure and starts a load-then-show chain. init must run first, since every
 * wrapper reads the static context and the ADtools configs.
 */
package com.callarex.ad;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.callarex.ad.listener.IRewardListener;
import com.callarex.ad.listener.IRewardVideoAdListener;
import com.callarex.ad.util.ADtools;
import com.callarex.ad.util.OaidHelper;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.quys.libs.QYSdk;
import com.quys.libs.open.QYRewardVideoAd;
import com.quys.libs.open.QYRewardVideoListener;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.wannuosili.sdk.WNAdConfig;
import com.wannuosili.sdk.WNAdSdk;
import com.wannuosili.sdk.WNAdSlot;
import com.wannuosili.sdk.WNRewardVideoAd;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.Ad.OnewaySdk;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

/**
 * Holds the static Activity context, one wrapper per network and the readiness flags. The wrappers
 * are inner classes so their SDK listeners can reach callback and the two load chains of the
 * single shared instance.
 */
public class RewardVideoAd {
    private static final String TAG = "RewardVideoAd";
    /**
     * Set by init and read by every wrapper; several paths cast it to Activity, so it must hold an
     * Activity for loads and shows to work.
     */
    private static Context mContext;
    private static boolean sInit = false;
    private static  RewardVideoAd instance;
    /**
     * Caller's listener, replaced by each loadAd that passes the 5-second throttle. Every
     * wrapper's SDK listener forwards reward, close and play events to whatever it holds when the
     * event fires, including events from loads started by loadTheAdAndShow.
     */
    private IRewardVideoAdListener callback;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile RewardVideoAd sInst;
    public static RewardVideoAd getInstance() {
        // Reads the field once into a local, takes the class lock only when it is null, and checks
        // again under the lock so two racing first calls still create only one instance.
        RewardVideoAd inst = sInst;
        if (inst == null) {
            synchronized (RewardVideoAd.class) {
                inst = sInst;
                if (inst == null) {
                    inst = new RewardVideoAd();
                    sInst = inst;
                }
            }
        }
        return inst;
    }

    public void preAd() {
    }

    /**
     * Called from init or from the permission callback once an identifier has been stored. SDK
     * setup waits for the asynchronous app config, and each initSdk runs only when its keys are
     * present in that config, so a network missing from the config has no initialized SDK behind
     * later loads of that type.
     */
    private void loadNow(){
        ADtools.getInstance().loadAppConfig(new IRewardListener(){
            @Override
            public void onAdLoad() {
                HashMap adMaps = ADtools.getInstance().appConfig;
                Log.i("----","=="+adMaps.toString());
                // sigmob needs both keys because its initSdk passes both the app id and the app
                // key to WindAdOptions.
                if(adMaps.containsKey("sigmob_appid")&&adMaps.containsKey("sigmob_appkey")){
                     sigmobHelper.initSdk();
                }
                if(adMaps.containsKey("ylb_appid")){
                    ylbHelper.initSdk();
                }
                if(adMaps.containsKey("gdt_appid")){
                    gdtHelper.initSdk();
                }
                if(adMaps.containsKey("oneway_appid")){
                    onewayHelper.initSdk();
                }
                if(adMaps.containsKey("ks_appid")){
                    ksHelper.initSdk();
                }
                if(adMaps.containsKey("quys_appid")){
                    quysHelper.initSdk();
                }
            }
        });
    }

    /**
     * callbackFired makes sure the LoadResultListener receives at most one result per loadAd
     * call. It is reset on every load, because the SDK can report both a load and an error. The
     * same pattern is used in every wrapper below.
     */
    private class GdtAdWrapper {
        LoadResultListener listener;
        boolean callbackFired = false;
        /**
         * gdtAd is replaced on every load, so show always targets the instance from the most
         * recent loadAd.
         */
        private RewardVideoAD gdtAd;
        /**
         * Gates show: cleared before every loadAD and set only in onADLoad, so a show after a
         * failed or pending load falls through to a reload.
         */
        private boolean adLoaded;
        private boolean videoCached;
        /**
         * Shows only when the last load succeeded; otherwise it reports a show error with an empty
         * message and starts the load-then-show chain, which calls show again once a load answers
         * ok.
         */
        public void show() {
            if (adLoaded && gdtAd!=null) {
                ADtools.getInstance().report("show","ok");
                gdtAd.showAD();
                ADtools.getInstance().afterShow();
            } else {
                ADtools.getInstance().report("show","error:"+"");
                loadTheAdAndShow();
            }
        }

        /**
         * loadNow calls this only after confirming that gdt_appid is in the app config.
         */
        public void initSdk(){
            GDTADManager gdtmanager = GDTADManager.getInstance();
            gdtmanager.initWith(mContext, ADtools.getInstance().appConfig.get("gdt_appid").toString());
        }
        public void loadAd(LoadResultListener l){
            listener = l;
            callbackFired = false;
            // Each load builds a fresh RewardVideoAD for ad_posid from the ad config fetched for
            // this load, passing this wrapper's listener.
            gdtAd = new RewardVideoAD(mContext,ADtools.getInstance().adConfig.get("ad_posid").toString(), new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    // Set before the load listener is answered, so a show started synchronously
                    // from onResult, as loadTheAdAndShow does, already sees adLoaded as true.
                    adLoaded = true;
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("ok");
                    }
                    ADtools.getInstance().report("successLoad","ok");
                    Log.d(TAG, "eCPMLevel = " + gdtAd.getECPMLevel());
                }
                @Override
                public void onVideoCached() {
                    videoCached = true;
                    Log.i(TAG, "onVideoCached");
                }

                @Override
                public void onADShow() {
                    Log.i(TAG, "onADShow");
                    ADtools.getInstance().onAdShow();
                }

                @Override
                public void onADExpose() {
                    Log.i(TAG, "onADExpose");
                }

                @Override
                public void onReward() {
                    Log.i(TAG, "onReward");
                    // Rewards are forwarded with an empty map; no reward details from the SDK are
                    // passed on.
                    callback.onReward(new HashMap());
                }

                @Override
                public void onADClick() {
                    ADtools.getInstance().onAdClick();
                }

                @Override
                public void onVideoComplete() {
                    ADtools.getInstance().onVideoComplete();
                }

                @Override
                public void onADClose() {
                    // The SDK's close event is what the caller receives as onLandingPageClose.
                    callback.onLandingPageClose();
                }

                @Override
                public void onError(AdError adError) {
                    // Besides answering the load listener, this is the only wrapper error path
                    // that also calls callback.onAdFailed, so a gdt failure reaches the caller
                    // even while loadTheAd goes on to retry.
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("error");
                    }
                    ADtools.getInstance().report("failLoad",adError.getErrorCode()+":"+adError.getErrorMsg());
                    callback.onAdFailed("onError, error code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
                }


            }, true);
            // Cleared after the new ad is built and before loadAD starts, so a success from an
            // earlier load cannot let show use this still-loading ad.
            adLoaded = false;
            gdtAd.loadAD();
        }
    }

    /**
     * Has no members; the csj branches of loadTheAd, loadTheAdAndShow and both showAd methods do
     * nothing.
     */
    private class CsjAdWrapper{
    }

    private class YlbAdWrapper {

        /**
         * Keeps the last loaded ad and is not cleared when a new load starts, so show can use an
         * ad from an earlier load while a newer load is pending.
         */
        public WNRewardVideoAd ylbAd;
        LoadResultListener listener;
        boolean callbackFired = false;

        public void initSdk() {
            // Built from ylb_appid, which loadNow checks for before calling here; debug is off and
            // multi-process support is on.
            WNAdSdk.initialize(new WNAdConfig.Builder()
                .setAppId(ADtools.getInstance().appConfig.get("ylb_appid").toString()).setDebug(false).supportMultiProcess(true)
                .setContext(mContext).build());
        }

        /**
         * Checks only that some ad has been loaded. The OAID arrives asynchronously from getOAID,
         * so it is handed to the SDK just before showing, and only once it is non-null and
         * non-empty.
         */
        public void show() {
            if (ylbAd!=null){
                ADtools.getInstance().report("show", "ok");
                if (ADtools.getInstance().getOaid()!=null && !"".equals(ADtools.getInstance().getOaid())) {
                    WNAdSdk.setOaid(ADtools.getInstance().getOaid());
                }
                // Shows on the static context from init, which must be an Activity for this cast
                // to succeed.
                ylbAd.showRewardVideoAd((Activity) mContext);
                ADtools.getInstance().afterShow();
            }else{
                ADtools.getInstance().report("show", "error");
                loadTheAdAndShow();
            }
        }

        public void loadAd(LoadResultListener l) {
            listener = l;
            callbackFired = false;
            // The slot id comes from ad_posid in the ad config fetched for this load.
            WNAdSlot adSlot = new WNAdSlot.Builder().setSlotId(ADtools.getInstance().adConfig.get("ad_posid").toString())
                .setOrientation(1).build();
            WNAdSdk.getAdManager().loadRewardVideoAd(adSlot, new WNRewardVideoAd.RewardVideoAdListener() {


                @Override
                public void onError(int code, String msg) {
                    // A later error after an ok only reports failLoad, since callbackFired blocks
                    // a second answer.
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("error");
                    }
                    ADtools.getInstance().report("failLoad",code+":"+msg);
                    Log.e("FM", "错误码 " + code + " : " + msg);
                }

                @Override
                public void onLoad(WNRewardVideoAd rewardVideoAd) {
                    // A null ad leaves ylbAd as it was and sends no answer to the load listener
                    // from this call.
                    if (rewardVideoAd != null) {
                        ylbAd = rewardVideoAd;
                        ADtools.getInstance().report("successLoad","ok");
                        if (!callbackFired) {
                            callbackFired = true;
                            listener.onResult("ok");
                        }
                        // The interaction listener is attached at load time, so it is in place
                        // before any show; rewards go out only when the SDK reports verify as
                        // true, and amount and name are not passed on.
                        ylbAd.setInteractionListener(new WNRewardVideoAd.InteractionListener(){
                            @Override public void onAdShow() {
                                ADtools.getInstance().onAdShow();
                            }

                            @Override public void onAdClick() {
                                ADtools.getInstance().onAdClick();
                            }

                            @Override public void onAdClose() {
                                callback.onLandingPageClose();
                            }

                            @Override public void onVideoComplete() {
                                ADtools.getInstance().onVideoComplete();
                            }

                            @Override
                            public void onRewardVerify(boolean verify, int amount, String name) {
                                if (verify) {
                                    callback.onReward(new HashMap());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private class OnewayAdWrapper {

        LoadResultListener listener;
        boolean callbackFired = false;
        /**
         * Replaced on every load; show requires it to be non-null and ready.
         */
        public  OWRewardedAd onewayAd;
        public void initSdk(){
            OnewaySdk.configure(mContext, ADtools.getInstance().appConfig.get("oneway_appid").toString());
            OnewaySdk.setDebugMode(false);
        }
        /**
         * Needs a non-null ad whose isReady is true. success is set before show is called, so an
         * exception thrown by show itself is caught into errMsg but, because success is already
         * true, is neither reported nor followed by a reload.
         */
        public void show() {
            String errMsg = "";
            boolean success = false;
            try {
                if (onewayAd!=null && onewayAd.isReady()) {
                    ADtools.getInstance().report("show", "ok");
                    success = true;
                    onewayAd.show((Activity)mContext);
                    ADtools.getInstance().afterShow();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                errMsg = e.getMessage();
            } catch (NullPointerException e) {
                errMsg = e.getMessage();
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
            if (!success) {
                ADtools.getInstance().report("show","error:"+errMsg);
                loadTheAdAndShow();
            }
        }

        public void loadAd(LoadResultListener l) {
            listener = l;
            callbackFired = false;
             //广告位
            onewayAd = new OWRewardedAd((Activity)mContext, ADtools.getInstance().adConfig.get("ad_posid").toString(), new OWRewardedAdListener() {
                /**
                 * 广告准备完成*/
                @Override
                public void onAdReady() {
                    // Readiness is this SDK's load success; it answers the load listener once and
                    // reports successLoad on every call.
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("ok");
                    }
                    ADtools.getInstance().report("successLoad","ok");
                }

                /**
                 * 广告展示*/
                @Override
                public void onAdShow(String placementId) {
                    ADtools.getInstance().onAdShow();
                }

                /**
                 * 广告已关闭*/
                @Override
                public void onAdClose(String placementId, OnewayAdCloseType type) {
                    // Closing the ad is what the caller receives as onLandingPageClose.
                    callback.onLandingPageClose();
                }

                /**
                 * 获取奖励回调*/
                @Override
                public void onAdFinish(String placementId, OnewayAdCloseType type, String rewards) {
                    // Video completion is reported for every finish, but the reward goes out only
                    // when the close type is COMPLETED, so a skipped or otherwise ended video
                    // gives none.
                    ADtools.getInstance().onVideoComplete();
                    if (type == OnewayAdCloseType.COMPLETED) {
                        callback.onReward(new HashMap());
                    }
                }

                /**
                 * 广告点击回调*/
                @Override
                public void onAdClick(String placementId) {
                    ADtools.getInstance().onAdClick();
                }

                /**
                 * SDK错误回调
                 * 捕获异常时回调*/
                @Override
                public void onSdkError(OnewaySdkError error, String message) {
                    // Any SDK error, not only a load failure, answers the load listener with error
                    // if it has not been answered yet; afterwards errors only report failLoad with
                    // the message.
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("error");
                    }
                    ADtools.getInstance().report("failLoad",message);
                }
            });
            // Loading starts only after the listener has been passed to the constructor, so ready
            // and error events reach this wrapper's current listener.
            onewayAd.loadAd();
        }
    }

    private class SigmobAdWrapper {

        /**
         * Kept so show can ask the shared WindRewardedVideoAd whether this placement is ready and
         * pass the same request object to show.
         */
        public WindRewardAdRequest sigmobRequest;
        LoadResultListener listener;
        boolean callbackFired = false;

        /**
         * Any exception while building options or starting the SDK is caught and dropped, so init
         * gives loadNow no sign of failure.
         */
        public void initSdk() {
            try {
                WindAdOptions options = new WindAdOptions(ADtools.getInstance().appConfig.get("sigmob_appid").toString(), ADtools.getInstance().appConfig.get("sigmob_appkey").toString(),false);
                WindAds ads = WindAds.sharedAds();
                ads.startWithOptions(mContext, options);
            }catch (Exception e){

            }
        }

        public void show() {
            // The SDK exposes one shared rewarded-video object; loads, readiness checks and shows
            // all go through it.
            WindRewardedVideoAd windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
            String errMsg = "";
            boolean success = false;
            try {
                // Readiness is checked per placement id on the shared object, using the request
                // stored by the last loadAd.
                if (sigmobRequest!=null && windRewardedVideoAd.isReady(sigmobRequest.getPlacementId())) {
                    ADtools.getInstance().report("show", "ok");
                    success = true;
                    // success is set before this call, so an exception from show is caught into
                    // errMsg but neither reported nor followed by a reload.
                    windRewardedVideoAd.show((Activity)mContext, sigmobRequest);
                    ADtools.getInstance().afterShow();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                errMsg = e.getMessage();
            } catch (NullPointerException e) {
                errMsg = e.getMessage();
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
            if (!success) {
                ADtools.getInstance().report("show","error:"+errMsg);
                loadTheAdAndShow();
            }
        }

        public void loadAd(LoadResultListener l) {
            listener = l;
            callbackFired = false;


            WindRewardedVideoAd windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
            // The listener is set on the SDK-wide shared object and replaced on each load, so
            // events from that object go to the listener of the latest load.
            windRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
                @Override
                public void onVideoAdLoadSuccess(String placementId) {
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("ok");
                    }
                    ADtools.getInstance().report("successLoad","ok");
                }

                // Preload outcomes are ignored; only onVideoAdLoadSuccess and onVideoAdLoadError
                // answer the load listener.
                @Override
                public void onVideoAdPreLoadSuccess(String placementId) {

                }

                @Override
                public void onVideoAdPreLoadFail(String placementId) {

                }

                @Override
                public void onVideoAdLoadError(WindAdError error, String placementId) {
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("error");
                    }
                    // The failLoad report carries the placement id, not the error details.
                    ADtools.getInstance().report("failLoad",placementId+"");
                }

                @Override
                public void onVideoAdPlayStart(String placementId) {
                    ADtools.getInstance().onAdShow();
                }

                // Play errors are not forwarded to the caller or reported.
                @Override
                public void onVideoAdPlayError(WindAdError error, String placementId) {

                }

                @Override
                public void onVideoAdPlayEnd(String placementId) {
                    // The reward is granted on play end, since this wrapper receives no separate
                    // verification callback.
                    ADtools.getInstance().onVideoComplete();
                    callback.onReward(new HashMap());
                }

                @Override
                public void onVideoAdClicked(String placementId) {
                    ADtools.getInstance().onAdClick();
                }

                @Override
                public void onVideoAdClosed(WindRewardInfo windRewardInfo,String placementId) {
                    callback.onLandingPageClose();
                }
            });
            try {
                // Both optional request arguments are null. The request is stored before loading
                // so show can reuse it; if building it or starting the load throws, the exception
                // is dropped and the load listener gets no answer from here.
                sigmobRequest = new WindRewardAdRequest(ADtools.getInstance().adConfig.get("ad_posid").toString(),
                    null, null);
                windRewardedVideoAd.loadAd((Activity)mContext, sigmobRequest);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
    }

    private class KsAdWrapper {

        LoadResultListener listener;
        boolean callbackFired = false;
        /**
         * The first ad of the last successful load; show also requires isAdEnable before using it.
         */
        private KsRewardVideoAd ksAd;

        /**
         * Needs a non-null ad with isAdEnable true. success is set before the listener is
         * installed and show is called, so an exception from either is caught into errMsg but is
         * not followed by a reload.
         */
        public void show() {
            String errMsg = "";
            boolean success = false;
            try {
                if (ksAd != null && ksAd.isAdEnable()) {
                    ADtools.getInstance().report("show","ok");
                    success = true;
                    // Installed right before showing, after readiness is confirmed, so the
                    // interaction listener is bound to the ad about to be shown.
                    rewardCallBack();
                    // No show options are passed.
                    ksAd.showRewardVideoAd((Activity)mContext, null);
                    ADtools.getInstance().afterShow();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                errMsg = e.getMessage();
            } catch (NullPointerException e) {
                errMsg = e.getMessage();
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
            if (!success) {
                ADtools.getInstance().report("show", "error:"+errMsg);
                loadTheAdAndShow();
            }
        }

        /**
         * Unlike most wrappers, this one also forwards play start, play completion and play errors
         * to the caller, besides reward, click and close.
         */
        private void rewardCallBack() {
            ksAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override public void onAdClicked() {
                    ADtools.getInstance().onAdClick();
                }

                @Override
                public void onPageDismiss() {
                    callback.onLandingPageClose();
                }

                @Override public void onVideoPlayError(int code, int extra) {
                    // Play errors reach the caller with a fixed message; the SDK's code and extra
                    // values are dropped.
                    callback.onVideoPlayError("激励视频\u2f34告播放出错");
                }

                @Override public void onVideoPlayStart() {
                    callback.onVideoPlayStart();
                    ADtools.getInstance().onAdShow();
                }

                @Override
                public void onVideoPlayEnd() {
                    callback.onVideoPlayComplete();
                    ADtools.getInstance().onVideoComplete();
                }

                @Override
                public void onRewardVerify() {
                    callback.onReward(new HashMap());
                }
            });
        }

        /**
         * Requires ks_name in the app config as well, although loadNow tests only ks_appid before
         * calling here.
         */
        public void initSdk(){
            KsAd_init = 1;
            KsAdSDK.init(mContext, new SdkConfig.Builder()
                .appId(ADtools.getInstance().appConfig.get("ks_appid").toString())
                .appName(ADtools.getInstance().appConfig.get("ks_name").toString())
                .showNotification(true)
                .debug(false)
                .build());
        }

        public void loadAd(LoadResultListener l) {
            listener = l;
            callbackFired = false;
            // ad_posid must be a decimal number, since Long.valueOf parses its string form and
            // throws NumberFormatException otherwise; for example "123" becomes 123L.
            long posid = Long.valueOf(ADtools.getInstance().adConfig.get("ad_posid").toString());
            Log.i("----", "====ksposid:"+posid);
            KsScene scene = new KsScene.Builder(posid).build();
            KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {

                // Errors answer the load listener once and report the message as failLoad.
                @Override public void onError(int code, String msg) {
                    Log.i("----", "====msg:"+msg);
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("error");
                    }
                    ADtools.getInstance().report("failLoad",msg);
                }

                @Override public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                    Log.i("----", "====msg ok:");
                    // Only the first ad in the list is kept. A null or empty list answers nothing
                    // to the load listener, yet successLoad is still reported below.
                    if (list!=null && list.size()>0){
                        ksAd = list.get(0);
                        if (!callbackFired) {
                            callbackFired = true;
                            listener.onResult("ok");
                        }
                    }
                    ADtools.getInstance().report("successLoad","ok");

                }
            });
        }
    }

    private class QuysAdWrapper {
        LoadResultListener listener;
        boolean callbackFired = false;
        private QYRewardVideoAd quysAd;
        public void initSdk(){
            // The flag is set before the SDK init is attempted, so loadAd proceeds even if the
            // reflective lookup below fails.
            QuysAd_init = 1;
            // The Application comes from ActivityThread.currentApplication by reflection, not from
            // mContext. Any of the four caught reflection failures is printed and QYSdk.init is
            // skipped.
            try {
                Class<?> activityThreadClass =
                        Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                Application application = (Application) method.invoke(null, (Object[]) null);
                QYSdk.init(application, ADtools.getInstance().appConfig.get("quys_appid").toString(), null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        /**
         * Checks only that an ad object exists, not that its load succeeded. As in the other
         * wrappers, an exception from showAd after success is set is caught but not followed by a
         * reload.
         */
        public void show() {
            boolean success = false;
            String errmsg = "";
            try {
                if (quysAd != null) {
                    ADtools.getInstance().report("show", "ok");
                    success = true;
                    quysAd.showAd();
                    ADtools.getInstance().afterShow();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                errmsg = e.getMessage();
            } catch (NullPointerException e) {
                errmsg = e.getMessage();
            } catch (Exception e) {
                errmsg = e.getMessage();
            }
            if (!success) {
                ADtools.getInstance().report("show", "error:"+errmsg);
                loadTheAdAndShow();
            }
        }

        /**
         * Answers error at once when initSdk has never run, which happens when quys_appid was
         * missing from the app config; in loadTheAd this marks quys as failed and fetches the
         * config again.
         */
        public void loadAd(LoadResultListener l) {
            listener = l;
            callbackFired = false;
            if (QuysAd_init == 0) {
                if (!callbackFired) {
                    callbackFired = true;
                    listener.onResult("error");
                }
                return;
            }
            quysAd = new QYRewardVideoAd(mContext,
                ADtools.getInstance().adConfig.get("ad_posid").toString(), new QYRewardVideoListener() {
                // Readiness is treated as the start of playback: it signals onVideoPlayStart and
                // the show event, while onAdSuccess below is what answers the load listener.
                @Override public void onAdReady() {
                    callback.onVideoPlayStart();
                    ADtools.getInstance().onAdShow();
                }

                @Override public void onAdClick() {
                    ADtools.getInstance().onAdClick();
                }

                @Override public void onAdClose() {
                    callback.onLandingPageClose();
                }

                @Override public void onAdVideoCompletion() {
                    // Completion goes both to the caller and to ADtools.
                    callback.onVideoPlayComplete();
                    ADtools.getInstance().onVideoComplete();
                }

                @Override public void onAdReward() {
                    callback.onReward(new HashMap());
                }

                @Override public void onAdError(int code, String msg) {
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("error");
                    }
                    ADtools.getInstance().report("failLoad",msg);
                }

                @Override public void onAdSuccess() {
                    if (!callbackFired) {
                        callbackFired = true;
                        listener.onResult("ok");
                    }
                    ADtools.getInstance().report("successLoad","ok");
                }
            });
            // Loading starts only after the listener has been wired in the constructor.
            quysAd.loadAd();
        }
    }

    /**
     * Fetches the ad config, then loads through the wrapper named by is_video_type. On error it
     * stores the failed type in ADtools.failedType and calls itself again, so the chain keeps
     * going while each fetched config names a network that fails. It ends on the first ok, or at
     * once for fm; csj and any unlisted type end it without telling the caller.
     */
    private void loadTheAd() {
        ADtools.getInstance().loadAdConfig(callback,new IRewardListener() {
            @Override
            public void onAdLoad() {
                Log.e("----ADtools.getInstance().is_video_type",ADtools.getInstance().is_video_type);
                // is_video_type must be non-null here, as each branch calls equals on it.
                if (ADtools.getInstance().is_video_type.equals("gdt")) {

                    gdtHelper.loadAd(new LoadResultListener() {
                        @Override public void onResult(String result) {
                            if(result.equals("ok")){
                                // now_is_ready is set before onAdSuccess so the caller can check
                                // isReady or show from inside that callback.
                                now_is_ready = true;
                                now_is_success = true;
                                callback.onAdSuccess();
                            }else{
                                // Clearing readiness before retrying keeps isReady false for the
                                // whole time the next load is in flight.
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "gdt";
                                loadTheAd();
                            }
                        }
                    });
                } else if (ADtools.getInstance().is_video_type.equals("csj")) {
                    // csj 不做处理
                } else if (ADtools.getInstance().is_video_type.equals("ylb")) {

                    ylbHelper.loadAd(new LoadResultListener() {
                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                callback.onAdSuccess();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "ylb";
                                loadTheAd();
                            }
                        }
                    });
                } else if (ADtools.getInstance().is_video_type.equals("sigmob")) {

                    sigmobHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                callback.onAdSuccess();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "sigmob";
                                loadTheAd();
                            }
                        }
                    });
                } else if (ADtools.getInstance().is_video_type.equals("oneway")) {

                    onewayHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                callback.onAdSuccess();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "oneway";
                                loadTheAd();
                            }
                        }
                    });
                } else if (ADtools.getInstance().is_video_type.equals("ks")) {

                    ksHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                callback.onAdSuccess();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "ks";
                                loadTheAd();
                            }
                        }
                    });
                }else if (ADtools.getInstance().is_video_type.equals("quys")) {

                    quysHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                callback.onAdSuccess();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "quys";
                                loadTheAd();
                            }
                        }
                    });
                }else if (ADtools.getInstance().is_video_type.equals("fm")) {
                    // fm needs no network load here and reports success immediately.
                    now_is_ready = true;
                    now_is_success = true;
                    callback.onAdSuccess();
                }
            }
        });
    }

    /**
     * Same dispatch as loadTheAd, but a successful load goes straight to showAd instead of
     * onAdSuccess. Wrapper show methods call this when their ad is not ready, so a failed show
     * turns into load, then show, with the same retry-on-error loop.
     */
    private void loadTheAdAndShow() {
        ADtools.getInstance().loadAdConfig(callback,new IRewardListener() {
            @Override
            public void onAdLoad() {
                if (ADtools.getInstance().is_video_type.equals("gdt")) {

                    gdtHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                // showAd without a context is used here, so for fm this path calls
                                // showFmAd rather than showFmAdOn.
                                showAd();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "gdt";
                                loadTheAdAndShow();
                            }
                        }
                    });
                } else if (ADtools.getInstance().is_video_type.equals("csj")) {
                    // csj 不做处理
                } else if (ADtools.getInstance().is_video_type.equals("ylb")) {

                    ylbHelper.loadAd(new LoadResultListener() {
                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                showAd();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "ylb";
                                loadTheAdAndShow();
                            }
                        }
                    });
                } else if (ADtools.getInstance().is_video_type.equals("sigmob")) {

                    sigmobHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                showAd();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "sigmob";
                                loadTheAdAndShow();
                            }
                        }
                    });
                } else if (ADtools.getInstance().is_video_type.equals("oneway")) {

                    onewayHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                showAd();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "oneway";
                                loadTheAdAndShow();
                            }
                        }
                    });
                } else if (ADtools.getInstance().is_video_type.equals("ks")) {

                    ksHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                showAd();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "ks";
                                loadTheAdAndShow();
                            }
                        }
                    });
                }else if (ADtools.getInstance().is_video_type.equals("quys")) {

                    quysHelper.loadAd(new LoadResultListener() {

                        @Override
                        public void onResult(String result) {
                            if(result.equals("ok")){
                                now_is_ready = true;
                                now_is_success = true;
                                showAd();
                            }else{
                                now_is_ready = false;
                                ADtools.getInstance().failedType = "quys";
                                loadTheAdAndShow();
                            }
                        }
                    });
                }else if (ADtools.getInstance().is_video_type.equals("fm")) {
                    now_is_ready = true;
                    now_is_success = true;
                    showAd();
                }
            }
        });
    }

    int errorCode = 0;
    /**
     * One wrapper per network, created with the singleton and reused for every load, so each keeps
     * its last ad and listener between calls.
     */
    private KsAdWrapper ksHelper = new KsAdWrapper();
    private GdtAdWrapper gdtHelper = new GdtAdWrapper();
    private CsjAdWrapper csjHelper = new CsjAdWrapper();
    private YlbAdWrapper ylbHelper = new YlbAdWrapper();
    private SigmobAdWrapper sigmobHelper = new SigmobAdWrapper();
    private OnewayAdWrapper onewayHelper = new OnewayAdWrapper();
    private QuysAdWrapper quysHelper = new QuysAdWrapper();
    /**
     * Static flags set to 1 by the matching initSdk; only QuysAd_init is checked, in
     * QuysAdWrapper.loadAd.
     */
    private static int QuysAd_init = 0;
    private static int KsAd_init = 0;
    /**
     * Returned by isReady: true after a load answered ok or the type was fm, false once a load
     * answered error.
     */
    public boolean now_is_ready = false;
    public boolean now_is_success = false;
    /**
     * Created lazily on the main looper and shared by all instances; used only to post the OAID
     * request.
     */
    private static Handler handler;
    /**
     * Holds whichever identifier init or onRequestPermissionsResult settled on, which may be
     * ANDROID_ID or a UUID string rather than an IMEI.
     */
    private String imei;
    private String mOAID;

    private ProxyManager mProxyManager;
    /**
     * Requests an OAID only on API 29 and above. The request is posted to the main thread and the
     * result is stored in ADtools when OaidHelper calls back, so the value can arrive after init
     * returns and after loadNow has started. Exceptions thrown while starting the request are
     * logged.
     */
    public void getOAID(){
        Log.e("RewardVideoAd", "oaid:getOAID");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (handler==null){
                handler = new Handler(Looper.getMainLooper());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        OaidHelper.requestOaid(mContext,new OaidHelper.OaidCallback(){

                            @Override
                            public void onOaid(String oaid) {
                                Log.e("----", "oaid:"+oaid);
                                ADtools.getInstance().setOaid(oaid);
                            }
                        });
                    }catch (Exception e){
                        Log.e("----", e.getMessage());
                    }
                }
            });
        }

    }

    /**
     * Must receive an Activity, since it is cast at once and later used for showing and permission
     * requests. It stores the context, initializes ADtools with the three keys, starts the OAID
     * request, then picks a device identifier; loadNow runs only after an identifier has been
     * stored.
     */
    public void init(Context ctx,String appkey,String tid,String pid) {
        mContext = ctx;
        Activity activity = (Activity) ctx;
        ADtools.getInstance().setContext(ctx).init(appkey,tid,pid);

        String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        getOAID();
        // Without READ_PHONE_STATE, API 29 and above fall back to ANDROID_ID at once, while older
        // versions request both permissions with code 100 and defer identifier and SDK setup to
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = androidId;
                ADtools.getInstance().setImei(imei);
                loadNow();
            } else {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 100);
            }
        } else {
            // With no TelephonyManager, only a message is logged and loadNow is not called, so no
            // SDK is initialized.
            if (tm!=null){
                String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                // ANDROID_ID is passed to ADtools separately only on this permission-granted path.
                ADtools.getInstance().setAndroidId(androidId);
                // Identifier source by API level: 29 and above use ANDROID_ID, 26 to 28 use
                // getImei, and below 26 use getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imei = androidId ;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei();
                }else{
                    imei = tm.getDeviceId(); // 8.0以下情况
                }
                if (imei!=null && !"".equals(imei)){
                    ADtools.getInstance().setImei(imei);
                    loadNow();
                }else{
                    try {
                        // When the telephony id is null or empty, a name-based UUID is derived
                        // from the UTF-8 bytes of ANDROID_ID, so the same ANDROID_ID gives the
                        // same string on every run. When ANDROID_ID equals the listed value, a
                        // random UUID is used instead, which differs on each run.
                        if (!"9774d56d682e549c".equals(androidId)) {
                            imei = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                        } else {
                            imei = UUID.randomUUID().toString();
                        }
                    }catch (UnsupportedEncodingException e){
                        // getBytes declares a checked exception, which is rethrown unchecked so
                        // init need not declare it.
                        throw new RuntimeException(e);
                    }
                    // A UUID string is never empty, so after the fallback above loadNow runs; the
                    // log line covers only the remaining case.
                    if (imei !=null && !"".equals(imei)){
                        ADtools.getInstance().setImei(imei);
                        loadNow();
                    }else {
                        Log.i("FMmobad", "无法获取到设备号.No2");
                    }
                }
            }else{
                Log.i("FMmobad", "无法获取到设备号.No3");
            }
        }
    }

    /**
     * Normalizes the argument to exactly yes or no. Only the exact, case-sensitive string "yes"
     * maps to yes, so "YES" or "y" become no, and s must not be null because equals is called on
     * it.
     */
    public void setShowCloseWhenSlow(String s){
        String st = "no";
        if(s.equals("yes")){
            st = "yes";
        }
        ADtools.getInstance().setShowCloseWhenSlow(st);
    }

    /**
     * Static time in milliseconds of the last accepted loadAd; it starts at 0, so the first call
     * always passes the throttle.
     */
    private static long lastClickTime;

    public boolean isReady() {
        return now_is_ready;
    }

    /**
     * Rebinds ADtools to ctx before dispatching, and for fm uses showFmAdOn(ctx). csj does
     * nothing, and any other unlisted type is reported as shown and served through showFmAd. The
     * network wrappers still show on the static mContext from init, not on ctx.
     */
    public void showAd(Context ctx) {
        ADtools.getInstance().setContext(ctx);
        if (ADtools.getInstance().is_video_type.equals("fm")) {
            ADtools.getInstance().report("show", "ok");
            ADtools.getInstance().showFmAdOn(ctx);
        } else if (ADtools.getInstance().is_video_type.equals("gdt")) {
            gdtHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("csj")) {
            // csj 不做处理
        } else if (ADtools.getInstance().is_video_type.equals("ylb")) {
            ylbHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("sigmob")) {
            sigmobHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("oneway")) {
            onewayHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("ks")) {
            ksHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("quys")) {
            quysHelper.show();
        }else{
            ADtools.getInstance().report("show", "ok");
            ADtools.getInstance().showFmAd();
        }
    }

    /**
     * Same dispatch without touching the ADtools context; the load-then-show chain uses this
     * overload.
     */
    public void showAd() {
        if (ADtools.getInstance().is_video_type.equals("fm")) {
            ADtools.getInstance().report("show", "ok");
            ADtools.getInstance().showFmAd();
        } else if (ADtools.getInstance().is_video_type.equals("gdt")) {
            gdtHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("csj")) {
            // csj 不做处理
        } else if (ADtools.getInstance().is_video_type.equals("ylb")) {
            ylbHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("sigmob")) {
            sigmobHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("oneway")) {
            onewayHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("ks")) {
            ksHelper.show();
        } else if (ADtools.getInstance().is_video_type.equals("quys")) {
            quysHelper.show();
        }else{
            ADtools.getInstance().report("show", "ok");
            ADtools.getInstance().showFmAd();
        }

    }

    public void loadAd(IRewardVideoAdListener cb) {
        long curTime = System.currentTimeMillis();

        // Drops calls within 5000 ms of the last accepted one. Example: accepted at 10,000 ms, a
        // call at 14,000 (gap 4000) or 15,000 (gap 5000) returns at once, while one at 15,001 goes
        // through.
        if ((curTime - lastClickTime) <= 5000) {
            return;
        }
        lastClickTime = curTime;


        // The listener is stored only for accepted calls, so the listener passed to a throttled
        // call never hears anything.
        callback = cb;
        loadTheAd();
    }

    /**
     * Must be forwarded from the host Activity for request code 100 from init. Only the first
     * grant result is tested, which is READ_PHONE_STATE by the order of the request; on denial
     * nothing is stored and loadNow is not called. On grant it uses getDeviceId whatever the API
     * level.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    imei = tm.getDeviceId();
                    ADtools.getInstance().setImei(imei);
                    loadNow();

                }
                break;

            default:
                break;
        }
    }

    /**
     * Wrappers pass exactly "ok" or "error"; the load chains compare against "ok" and treat
     * anything else as failure.
     */
    public interface LoadResultListener {
        void onResult(String result);
    }
}
