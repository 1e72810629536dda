/*
 * Wraps the com.qq.e ad SDK for one Activity, covering splash, interstitial, native template and
 * rewarded video ads, each built with the shared app id and its own placement id. Splash and
 * rewarded-video callbacks are forwarded to the ADListener, and errors pass back the AdDelegater
 * given at construction, while the default interstitial and native listeners only log. Rewarded
 * video runs as cacheAd, then showVideoAd, which shows only after onADLoad has set adLoaded; each
 * show starts the next load at once. Show and reward events also start background threads that
 * report a contribution through DataLoaderModuleAd.
 */
package cn.aldelio.lifeBetter.utils.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.ToastUtil;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleAd;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyRandom;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdDelegaterGDT {
    /**
     * Passed, together with one of the placement ids below, to every ad object this class builds.
     */
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_SPLASH_POS_ID = "4040637570824726";//开屏
    public static final String GDT_VIDEO_POS_ID = "3080992974910226";//激励
    public static final String GDT_STREAM_POS_ID = "4061001014755792";//模版feed
    public static final String GDT_INSERT_POS_ID = "5041302094554771";//插屏
    /**
     * Bounds in seconds of the video length asked of the interstitial and native ads.
     */
    public static final int VIDEO_DURATION_SETTING_MAX = 60;
    public static final int VIDEO_DURATION_SETTING_MIN = 5;
    public static JSONArray nativeADList=null;


    /**
     * adDelegater is never called here; it is only handed back through adListener.onError when a
     * splash or rewarded ad fails.
     */
    private ADListener adListener;
    private AdDelegater adDelegater;


    /**
     * adLoaded is set by onADLoad and cleared by cacheAd and showVideoAd; it alone decides whether
     * showVideoAd plays. videoCached follows onVideoCached in the same way.
     */
    private RewardVideoAD rewardVideoAD;
    private boolean adLoaded;
    private boolean videoCached;
    private SplashAD splashAD;


    /**
     * The body is empty, so calling it has no effect.
     */
    public static void init(Activity activity) {
    }

    /**
     * Must be a BaseActivity when rewarded video is used, because the contribution threads cast it
     * to that type.
     */
    private Activity activity;

    public AdDelegaterGDT(Activity activity, ADListener listener, AdDelegater adDelegater) {
        this.activity = activity;
        this.adListener = listener;
        this.adDelegater = adDelegater;
    }


    // 创建开屏广告
    public void showSplashAD(final ViewGroup skipContainer) {
        // The skip view given to SplashAD is looked up inside skipContainer, while onADTick looks
        // it up in skipContainer's parent, so the layout must let both lookups reach
        // R.id.skip_view.
        splashAD = new SplashAD(activity, skipContainer.findViewById(R.id.skip_view), GDT_APP_ID, GDT_SPLASH_POS_ID, new SplashADListener() {
            @Override
            public void onADDismissed() {
                adListener.onClose();/* 广告消失时回调 */
            }

            @Override
            public void onNoAD(AdError adError) {
                // Any failure to get a splash ad reports only this delegater; the AdError itself
                // is not passed on.
                adListener.onError(adDelegater);
            }

            @Override
            public void onADPresent() {
                adListener.onShow();
            }


            //广告被点击时回调
            @Override
            public void onADClicked() {
                adListener.onClick();
            }

            /**
             * 倒计时回调，返回广告还将被展示的剩余时间。
             *
             * @param millisUntilFinished 剩余毫秒数
             */
            @Override
            public void onADTick(long millisUntilFinished) {

                Log.i("moneyshake", skipContainer.getChildCount() + "");

                Log.i("moneyshake", (skipContainer.findViewById(R.id.skip_view) == null) + "");


                // Rewrites the countdown on each tick, rounding the remaining time to whole
                // seconds: 4600 ms gives 4.6f, which rounds to 5 and shows 点击跳过 5, while 400 ms
                // rounds to 0. skipContainer must have a ViewGroup parent that holds skip_view, or
                // this line throws.
                TextView skipView = ((ViewGroup) skipContainer.getParent()).findViewById(R.id.skip_view);
                skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));


            }

            /**
             * 广告曝光时回调
             */
            @Override
            public void onADExposure() {

            }
        }, 0);
        // Fetch and display happen in one call; the ad is placed into skipContainer and the
        // callbacks above fire as it loads, shows and ends.
        splashAD.fetchAndShowIn(skipContainer);
    }

    //预加载插屏广告
    public UnifiedInterstitialAD initInsertAD(UnifiedInterstitialADListener unifiedInterstitialADListener) {

        // Releases any previous interstitial first, so insertAD holds at most one and each call
        // replaces it.
        destroyInsertAD();

        UnifiedInterstitialADListener interstitialListener = unifiedInterstitialADListener;
        // With a null listener the fallback only logs, so interstitial events then never reach
        // adListener.
        if (unifiedInterstitialADListener == null) {
            interstitialListener = new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    Log.i("moneyshake", "onADReceive");
                }

                @Override
                public void onVideoCached() {
                    Log.i("moneyshake", "onVideoCached");

                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("moneyshake", "adError:" + adError.getErrorMsg() + "," + adError.getErrorCode());

                }

                @Override
                public void onADOpened() {
                    Log.i("moneyshake", "onADOpened");

                }

                @Override
                public void onADExposure() {
                    Log.i("moneyshake", "onADExposure");

                }

                @Override
                public void onADClicked() {
                    Log.i("moneyshake", "onADClicked");

                }

                @Override
                public void onADLeftApplication() {
                    Log.i("moneyshake", "onADLeftApplication");

                }

                @Override
                public void onADClosed() {
                    Log.i("moneyshake", "onADClosed");

                }
            };
        }
        insertAD = new UnifiedInterstitialAD(activity, GDT_APP_ID, GDT_INSERT_POS_ID, interstitialListener);
        VideoOption option = new VideoOption.Builder().build();
        insertAD.setVideoOption(option);
        // Asks for video creatives between 5 and 60 seconds long.
        insertAD.setMinVideoDuration(VIDEO_DURATION_SETTING_MIN);
        insertAD.setMaxVideoDuration(VIDEO_DURATION_SETTING_MAX);
        // Loading is asynchronous and this returns at once; the listener learns the outcome
        // through onADReceive or onNoAD.
        insertAD.loadAD();
        return insertAD;

    }

    //销毁插屏广告
    public void destroyInsertAD() {
        // Close, destroy, then null the field, so showInsertAD turns into a no-op and a repeated
        // destroy call does nothing.
        if (insertAD != null) {
            insertAD.close();
            insertAD.destroy();
            insertAD = null;
        }

    }

    private UnifiedInterstitialAD insertAD;

    //显示插屏
    public void showInsertAD() {
        // Does nothing when no interstitial exists; it does not check whether loading has
        // finished.
        if (insertAD != null) {
            insertAD.show();
        }
    }

    /**
     * Records every native view added to a container so destroyNativeExpressAD can destroy them;
     * the list only grows.
     */
    private List<NativeExpressADView> nativeExpressADViewList = new ArrayList<>();

    //初始化原生模版广告
    private NativeExpressAD initNativeExpressAD(final ViewGroup viewGroup, NativeExpressAD.NativeExpressADListener nativeExpressADListener) {
        NativeExpressAD.NativeExpressADListener nativeListener = nativeExpressADListener;
        // With a null listener the default below is used, which adds one loaded ad to viewGroup.
        if (nativeListener == null)
            nativeListener = new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    Log.i("moneyshake", "adError:" + adError.getErrorMsg() + "," + adError.getErrorCode());


                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // 随机取一条广告展示
                    if (list.size() > 0) {
                        // Picks one of the loaded ads through MyRandom with bounds 0 and size−1;
                        // with 3 ads the bounds are 0 and 2. The other ads are not added.
                        int index = MyRandom.getNumberBetween(0, list.size() - 1);
                        NativeExpressADView nativeADView = list.get(index);
                        // The view is attached before render() and recorded so it can be destroyed
                        // later.
                        viewGroup.addView(nativeADView);
                        nativeADView.render();
                        nativeExpressADViewList.add(nativeADView);
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onRenderFail");
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onRenderSuccess");
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADExposure");
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADClicked");
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // On close the whole container is emptied and hidden, which also removes any
                    // other views it held.
                    if (viewGroup != null && viewGroup.getChildCount() > 0) {
                        viewGroup.removeAllViews();
                        viewGroup.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADLeftApplication");
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADOpenOverlay");
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADCloseOverlay");
                }


            };

        VideoOption videoOption = new VideoOption.Builder().build();
        // Requests full-width ads whose height is set by the ad.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), GDT_APP_ID, GDT_STREAM_POS_ID, nativeListener);
        if (videoOption != null) {
            nativeExpressAD.setVideoOption(videoOption);

        }
        nativeExpressAD.setMinVideoDuration(VIDEO_DURATION_SETTING_MIN);//设置期望用户看到的视频广告时长的下限
        nativeExpressAD.setMaxVideoDuration(VIDEO_DURATION_SETTING_MAX);//设置期望用户看到的视频广告时长的上限
        // Asks for up to 10 ads in one load; they arrive as the list in onADLoaded.
        nativeExpressAD.loadAD(10);
        return nativeExpressAD;
    }

    //销毁原生模版广告
    public void destroyNativeExpressAD() {
        // Destroys each recorded view but leaves it in the list.
        if (nativeExpressADViewList != null) {
            for (int i = 0; i < nativeExpressADViewList.size(); i++) {
                nativeExpressADViewList.get(i).destroy();
            }

        }
    }

    /**
     * Returns adLoaded, which onADLoad sets and which cacheAd and showVideoAd clear.
     */
    public boolean isVideoCached() {
        return adLoaded;
    }

    public void cacheAd() {

        Log.i("moneyshake", "cacahe GDT");
        // Both flags are reset before the new ad replaces rewardVideoAD, so a show cannot rely on
        // the old ad's loaded state.
        adLoaded = false;
        videoCached = false;
        rewardVideoAD = new RewardVideoAD(activity, GDT_APP_ID, GDT_VIDEO_POS_ID, new RewardVideoADListener() {
            @Override
            public void onADLoad() {//广告加载成功，可在此回调后进行广告展示
                Log.i("moneyshake", "onADLoad");
                adLoaded = true;
            }

            @Override
            public void onVideoCached() {//视频素材缓存成功，可在此回调后进行广告展示
                Log.i("moneyshake", "onVideoCached");
                videoCached = true;
            }

            @Override
            public void onADShow() {//激励视频广告页面展示
                Log.i("moneyshake", "onADShow");
                adListener.onShow();
                // The contribution report runs on a new thread rather than on the callback's
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new DataLoaderModuleAd().contribute((BaseActivity) activity, "" + AdDelegater.USER_CONTRIBUTION_TYPE_VIDEO_SHOW);//广告展示贡献
                    }
                }).start();
            }

            @Override
            public void onADExpose() {
                Log.i("moneyshake", "onADExpose");
                //激励视频广告曝光
            }

            @Override
            public void onReward() {//激励视频广告达到有效阅读
                //这里可以做激励弹层、发放奖励等相关操作
                adListener.onAdReward();
                // Same reporting path as onADShow, sending the reward type code instead of the
                // show code.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new DataLoaderModuleAd().contribute((BaseActivity) activity, "" + AdDelegater.USER_CONTRIBUTION_TYPE_VIDEO_AWARD);//广告奖励贡献
                    }
                }).start();
            }


            @Override
            public void onADClick() {//激励视频广告被点击

                adListener.onClick();
                Log.i("moneyshake", "onADClick");
            }

            @Override
            public void onVideoComplete() {//激励视频素材播放完毕
                Log.i("moneyshake", "onVideoComplete");

                adListener.onComplete();
            }

            @Override
            public void onADClose() {//激励视频广告被关闭
                Log.i("moneyshake", "onADClose");

                adListener.onClose();
            }

            @Override
            public void onError(AdError error) {//广告错误
                // Load and playback errors both end here and pass on only the delegater.
                adListener.onError(adDelegater);

            }

        }, true);
        rewardVideoAD.loadAD();

    }


    //显示视频
    public void showVideoAd() {
        // Only adLoaded is checked; without a prior onADLoad the user sees a toast and no load is
        // started.
        if (rewardVideoAD != null && adLoaded) {
            rewardVideoAD.showAD();
            // Starts loading the next ad on the same object right after showing, and clears both
            // flags so the next show waits for that load's onADLoad.
            rewardVideoAD.loadAD();
            adLoaded = false;
            videoCached = false;
        } else {
            ToastUtil.show("视频广告尚未加载完成");
        }

    }
}
