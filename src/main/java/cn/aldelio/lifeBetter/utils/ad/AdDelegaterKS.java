/*
 * Wraps the KsAdSDK for one Activity: a static init call sets up the SDK, then instances load and
 * show rewarded video, splash and interstitial ads through the SDK's load manager. Rewarded video
 * is split into cacheAd, which keeps the first loaded ad in videoAd, and showVideo, which plays it
 * once and then drops it; isVideoCached only tests that field. Splash and rewarded-video events
 * are forwarded to the ADListener, with errors passing back the AdDelegater given at construction.
 * The interstitial loads and shows in a single step and only logs its events.
 */
package cn.aldelio.lifeBetter.utils.ad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.aldelio.lifeBetter.utils.ToastUtil;

import com.torderia.app.AppController;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;

import java.util.List;

public class AdDelegaterKS {
    public static final String APP_ID = "YOUR_KS_APP_ID";
    /**
     * Placement ids, one per ad format, each passed to KsScene.Builder.
     */
    public static final long POSITION_ID_DEFAULT_VIDEO = 6893000001L;
    public static final long POSITION_ID_DEFAULT_INSERT = 6893000005L;
    public static final long POSITION_ID_DEFAULT_SPLASH = 6893000003L;


    private Activity activity;
    private AdDelegater adDelegater;
    private ADListener adListener;

    /**
     * Obtained once in the constructor; showSplash skips loading when it is null, while cacheAd
     * needs it to be non-null.
     */
    KsLoadManager ksLoadManager;
    KsInterstitialAd insertAd;
    /**
     * Holds at most one loaded rewarded ad; cacheAd's callback sets it and showVideo clears it
     * after showing.
     */
    KsRewardVideoAd videoAd;

    public AdDelegaterKS(Activity activity, ADListener adListener, AdDelegater adDelegater) {
        this.ksLoadManager = KsAdSDK.getLoadManager();
        this.activity = activity;
        this.adListener = adListener;
        this.adDelegater = adDelegater;


    }

    /**
     * Call this before creating instances, since the constructor already asks KsAdSDK for its load
     * manager.
     */
    public static void init(Activity activity) {
        KsAdSDK.init(activity, new SdkConfig.Builder()
                .appId(APP_ID)
                .showNotification(true) // 是否在通知栏显示下载通知
                .debug(false) // 是否开启Debug日志
                .build());
    }


    /**
     * True exactly when cacheAd's callback has stored an ad that showVideo has not yet used.
     */
    public boolean isVideoCached() {
        if (videoAd != null)
            return true;
        return false;
    }

    public void cacheAd() {
        KsScene scene = new KsScene.Builder(AdDelegaterKS.POSITION_ID_DEFAULT_VIDEO) // 此处传入快手后台申请的流量主广告位id（必传）
                .build();


        // Errors and request results only log, so a failed load leaves videoAd unchanged and no
        // listener hears of it.
        ksLoadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.i("moneyshake", "video ad cache onError");


            }

            @Override
            public void onRequestResult(int adNumber) {
                Log.i("moneyshake", "video ad cache onRequestResult");


            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                if (list != null && list.size() > 0) {
                    // Only the first ad is kept; a later successful load overwrites any ad still
                    // waiting to be shown.
                    videoAd = list.get(0);
                }
            }
        });
    }

    //显示开屏
    public void showSplash(final ViewGroup splashContainer) {


        // Screen size in pixels is read through the application's base context rather than
        // activity and sent as the requested video size; a 1080×2340 screen asks for width 1080
        // and height 2340.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) (AppController.getInstance().getBaseContext()
                .getSystemService(Context.WINDOW_SERVICE));
        manager.getDefaultDisplay().getMetrics(dm);
        KsScene scene = new KsScene.Builder(POSITION_ID_DEFAULT_SPLASH) // 此处传入快手后台申请的流量主广告位id（必传）
                .needShowMiniWindow(false) // 是否需要在开屏页展示程序化小窗广告
                .height(dm.heightPixels) // 视频请求画面尺寸的高
                .width(dm.widthPixels) // 视频请求画面尺寸的宽
                .build();


        // Without a load manager the splash is skipped and adListener receives no call.
        if (ksLoadManager != null) {
            ksLoadManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onError(int code, String msg) {
                    AdDelegaterKS.this.adListener.onError(adDelegater);
                }

                @Override
                public void onRequestResult(int adNumber) {

                }

                /**
                 * 回调开屏视频以及展示方法
                 * @param ksSplashScreenAd 开屏广告
                 */
                @Override
                public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
                    // Each interaction event maps straight onto adListener; a skip reports onSkip
                    // rather than onClose.
                    View view = ksSplashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                        /**
                         * 广告点击时触发
                         */
                        @Override
                        public void onAdClicked() {
                            AdDelegaterKS.this.adListener.onClick();
                        }

                        /**
                         * 广告展示失败的时候触发
                         */
                        @Override
                        public void onAdShowError(int errorCode, String extra) {
                            AdDelegaterKS.this.adListener.onError(adDelegater);
                        }

                        /**
                         * 广告自动播放结束的时候触发
                         */
                        @Override
                        public void onAdShowEnd() {
                            AdDelegaterKS.this.adListener.onComplete();
                        }

                        /**
                         * 广告开始展示的时候触发
                         */
                        @Override
                        public void onAdShowStart() {
                            AdDelegaterKS.this.adListener.onShow();
                        }

                        @Override
                        public void onSkippedAd() {
                            AdDelegaterKS.this.adListener.onSkip();
                        }
                    });
                    // The view is placed only if it exists, a container was given and the activity
                    // is not finishing, and whatever the container held before is removed first;
                    // if the check fails, no listener call is made.
                    if (view != null && splashContainer != null && !activity.isFinishing()) {
                        splashContainer.removeAllViews();
                        splashContainer.addView(view);
                    }
                }
            });
        }

    }

    public void showVideo() {


        if (videoAd != null) {
            KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(false).build();
            // Each show sets a fresh listener; closing the page reports onSkip, and the reward
            // comes from onRewardVerify.
            videoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    AdDelegaterKS.this.adListener.onClick();
                }

                @Override
                public void onPageDismiss() {
                    AdDelegaterKS.this.adListener.onSkip();
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    AdDelegaterKS.this.adListener.onError(adDelegater);
                }

                @Override
                public void onVideoPlayEnd() {
                    AdDelegaterKS.this.adListener.onComplete();
                }

                @Override
                public void onVideoPlayStart() {
                    AdDelegaterKS.this.adListener.onShow();
                }

                @Override
                public void onRewardVerify() {
                    AdDelegaterKS.this.adListener.onAdReward();
                }
            });
            videoAd.showRewardVideoAd(activity, config);
            // Clearing the reference makes each loaded ad playable once; another cacheAd must
            // complete before the next show.
            videoAd = null;
        } else {
            Log.i("moneyshake", "videoAd is null");
            ToastUtil.show("视频广告还未准备好");
            // A show with no ready ad starts a load, so a later call can succeed.
            cacheAd();

        }


    }

    public void showInsert() {
        // Drops any previous interstitial, then loads and shows a new one in one pass; nothing is
        // kept for later shows.
        insertAd = null;
        KsScene scene = new KsScene.Builder(POSITION_ID_DEFAULT_INSERT) // 此处传入快手后台申请的流量主广告位id（必传）
                .build();
        // Looks up the load manager again instead of using the ksLoadManager field.
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        loadManager.loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            // Load errors are ignored, with no log and no listener call.
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                // Only the first ad is shown, and its events are logged rather than forwarded to
                // adListener.
                if (list != null && list.size() > 0) {
                    insertAd = list.get(0);
                    if (insertAd != null) {
                        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().build();
                        insertAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                Log.i("moneyshake", "onAdClicked");
                            }

                            @Override
                            public void onAdShow() {
                                Log.i("moneyshake", "onAdShow");
                            }

                            @Override
                            public void onAdClosed() {
                                Log.i("moneyshake", "onAdClosed");
                            }

                            @Override
                            public void onPageDismiss() {
                                Log.i("moneyshake", "onPageDismiss");
                            }

                            @Override
                            public void onVideoPlayError(int code, int extra) {
                                Log.i("moneyshake", "onVideoPlayError");
                            }

                            @Override
                            public void onVideoPlayEnd() {
                                Log.i("moneyshake", "onVideoPlayEnd");
                            }

                            @Override
                            public void onVideoPlayStart() {
                                Log.i("moneyshake", "onVideoPlayStart");
                            }

                            @Override
                            public void onSkippedAd() {
                                Log.i("moneyshake", "onSkippedAd");
                            }
                        });
                        // Exceptions thrown while showing are caught and printed, so they do not
                        // propagate out of the load callback.
                        try {
                            insertAd.showInterstitialAd(activity, config); // 调用show进行渲染
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
