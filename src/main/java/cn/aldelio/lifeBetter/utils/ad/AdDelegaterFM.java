/*
 * Wraps a single reward-video SDK singleton behind the shared ADListener. The static init
 * registers the app id, position and key with the SDK. cacheAd starts a load and records readiness
 * in isCached, and showVideo plays the ad only when the SDK itself reports ready. The load
 * listener reloads after a failed load and after the video closes, and forwards play errors and
 * rewards to the listener. showSplash does nothing.
 */
package cn.aldelio.lifeBetter.utils.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import cn.aldelio.lifeBetter.utils.ToastUtil;

import com.callarex.ad.RewardVideoAd;
import com.callarex.ad.listener.IRewardVideoAdListener;

import java.util.HashMap;

public class AdDelegaterFM {

    private ADListener adListener;
    private Activity activity;
    /**
     * APP_ID, POSITION_ID and KEY are passed together to the SDK's init.
     */
    public static final String APP_ID = "YOUR_FM_APP_ID";

    private AdDelegater adDelegater;

    public AdDelegaterFM(Activity activity, ADListener adListener, AdDelegater adDelegater){
        this.activity = activity;
        this.adListener = adListener;
        this.adDelegater = adDelegater;
    }

    public static String KEY = "YOUR_FM_KEY";
    public static String POSITION_ID = "3827";

    /**
     * Any exception from SDK setup is caught and printed, so startup continues.
     */
    public static void init(Activity activity){
        try {
            RewardVideoAd.getInstance().init(activity, APP_ID, POSITION_ID,KEY);//初始化激励视频广告
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set to true only when a load succeeds and the SDK also reports ready; showing the ad clears it.
     */
    boolean isCached = false;
    public boolean isVideoCached(){
        return isCached;
    }

    /**
     * Each call registers a new listener with the SDK. adListener must be non-null, because the
     * error and reward callbacks call it directly.
     */
    public void cacheAd(){
        RewardVideoAd.getInstance().loadAd(new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                if(RewardVideoAd.getInstance().isReady()) {
                    isCached = true;
                }
                Log.i("moneyshake","onAdSuccess");
            }

            @Override
            public void onAdFailed(String msg) {
                // Retries the load right away, with no delay or retry limit.
                cacheAd();
                Log.i("moneyshake","onAdFailed");
            }

            @Override
            public void onAdClick(long time) {
                Log.i("moneyshake","onAdClick");
            }

            @Override
            public void onVideoPlayStart() {
                Log.i("moneyshake","onVideoPlayStart");
            }

            @Override
            public void onVideoPlayComplete() {
                Log.i("moneyshake","onVideoPlayComplete");
            }

            @Override
            public void onVideoPlayError(String msg) {
                Log.i("moneyshake","onVideoPlayError");
                // Hands back the owning AdDelegater so the listener can choose another video
                // source.
                adListener.onError(adDelegater);
            }

            @Override
            public void onVideoPlayClose(long time) {
                // Starts loading the next video as soon as one closes, so a later showVideo can
                // find it ready.
                cacheAd();
                Log.i("moneyshake","onVideoPlayClose");
            }

            @Override
            public void onAdPreSuccess() {
                Log.i("moneyshake","onAdPreSuccess");
            }

            @Override
            public void onLandingPageOpen() {
                Log.i("moneyshake","onLandingPageOpen");
            }

            @Override
            public void onLandingPageClose() {
                Log.i("moneyshake","onLandingPageClose:"+adListener.toString());
            }

            @Override
            public void onReward(HashMap reward) {
                Log.i("moneyshake","onReward");
                // The reward is granted only when the SDK reports it, not when the landing page closes.
                adListener.onAdReward();
            }
        });
    }

    public void showVideo() {
        // Readiness is checked against the SDK directly rather than the isCached flag.
        if(RewardVideoAd.getInstance().isReady()) {
            RewardVideoAd.getInstance().showAd();
            isCached = false;
        }else{
            ToastUtil.show("视频尚未加载完成");
        }
    }

    public void showSplash(ViewGroup container) {}
}
