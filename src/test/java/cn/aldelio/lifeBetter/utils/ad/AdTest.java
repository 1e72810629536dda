package cn.aldelio.lifeBetter.utils.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.aldelio.lifeBetter.AppRun.number;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torderia.commonUtils.activity.WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;
import cn.aldelio.lifeBetter.activity.MainActivity;
import cn.aldelio.lifeBetter.activity.SplashActivity;

/** The ads: splash ad at start, rewarded videos through KS, GDT and FM, and the own ads from getADList. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private Activity start(String name) {
        AppRun.signIn("ad-" + name);
        return AppRun.start();
    }

    /** Starts signed in, noting the splash's skip texts (and the holder's ad) as the user sees them. */
    private Activity startWatchingSplash(String name, List<String> seen, boolean skipAtFirst) {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {
                if (!(a instanceof SplashActivity)) return;
                TextView skip = a.findViewById(R.id.skip_view);
                ViewGroup holder = a.findViewById(R.id.splash_holder);
                skip.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int st, int c, int af) {}
                    @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
                    @Override public void afterTextChanged(Editable s) {
                        if (seen.isEmpty()) seen.add(AppRun.texts(holder).toString());
                        seen.add(s.toString());
                        if (skipAtFirst) skip.post(skip::performClick);
                    }
                });
            }
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        return start(name);
    }

    /** The splash ad counts down 5..1, then the start goes on to MainActivity, as it does with a stored user. */
    @Test
    public void splashAdCountsDownThenGoesOn() {
        List<String> seen = new ArrayList<>();
        Activity front = startWatchingSplash("splash", seen, false);
        assertEquals(List.of("[广告]", "点击跳过 5", "点击跳过 4", "点击跳过 3", "点击跳过 2", "点击跳过 1"), seen);
        assertEquals(MainActivity.class, front.getClass());
    }

    @Test
    public void skipGoesOnAtOnce() {
        List<String> seen = new ArrayList<>();
        Activity front = startWatchingSplash("skip", seen, true);
        assertEquals(List.of("[广告]", "点击跳过 5"), seen);
        assertEquals(MainActivity.class, front.getClass());
        AppRun.advance(6000);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The home ad bonus: its popup, a video through KS or GDT as the weights pick, then getAdBonus adds the card or count. */
    @Test
    public void adBonusVideoThroughKsThenGdtAddsCardOrCount() throws Exception {
        Activity home = start("video");
        long cards = number("doubleCard"), contend = number("contend");
        JSONObject loaded = AdDelegater.adConfig;
        try {
            AdDelegater.adConfig = new JSONObject("{\"adRate\":{\"2\":{\"ks\":1}}}");
            AppRun.tap(home, R.id.ad_bonus);
            AppRun.tap(AppRun.popup().findViewById(R.id.get_ad_bonus_double_card));
            assertEquals("获得翻倍卡+1", AppRun.toast());
            assertEquals(cards + 1, number("doubleCard"));
            assertEquals(0, number("contribute6")); // KS's video reports no reward; GDT's does (type 6)

            AdDelegater.adConfig = new JSONObject("{\"adRate\":{\"2\":{\"gdt\":1}}}");
            AppRun.tap(home, R.id.ad_bonus);
            AppRun.tap(AppRun.popup().findViewById(R.id.get_ad_bonus_contend_count));
            assertEquals("获得争霸赛次数+1", AppRun.toast());
            assertEquals(contend + 100, number("contend"));
            assertEquals(1, number("contribute6"));

            AdDelegater.adConfig = new JSONObject("{\"adRate\":{\"2\":{\"ks\":0,\"gdt\":0}}}");
            AppRun.tap(home, R.id.ad_bonus);
            AppRun.tap(AppRun.popup().findViewById(R.id.get_ad_bonus_double_card));
            assertEquals(cards + 1, number("doubleCard")); // all weights 0: no video plays, so no reward
        } finally {
            AdDelegater.adConfig = loaded;
        }
    }

    /**
     * With KS and GDT weighted 1 each, GDT plays too (its reward is counted as type 6), not KS every time. The draw is
     * seeded by the clock and can stay the same for about 8 s, so the user goes on tapping for up to 12 s.
     */
    @Test
    public void equalWeightsPlayGdtToo() throws Exception {
        Activity home = start("video-even");
        JSONObject loaded = AdDelegater.adConfig;
        try {
            AdDelegater.adConfig = new JSONObject("{\"adRate\":{\"2\":{\"ks\":1,\"gdt\":1}}}");
            long end = System.currentTimeMillis() + 12000;
            while (number("contribute6") == 0 && System.currentTimeMillis() < end) {
                AppRun.tap(home, R.id.ad_bonus);
                AppRun.tap(AppRun.popup().findViewById(R.id.get_ad_bonus_double_card));
                Thread.sleep(300);
            }
            assertEquals(1, number("contribute6"));
        } finally {
            AdDelegater.adConfig = loaded;
        }
    }

    @Test
    public void fmVideoGrantsContendCountAtReward() throws Exception {
        Activity home = start("fm");
        long contend = number("contend");
        // RewardVideoAd takes one load per 5 s of the real clock (its lastClickTime is static, so earlier tests count):
        // the user waits them out, so that the load of the tap is taken and its listener gets the reward
        Thread.sleep(5100);
        AppRun.tap(home, R.id.tv_get_contend_count);
        assertTrue(ShadowToast.showedToast("领取成功，争霸赛次数+1"));
        assertEquals(contend + 100, number("contend"));
    }

    @Test
    public void ownAdsFromListAreShownAndOpenTheirPage() throws Exception {
        Activity home = start("own");
        ViewGroup ad1 = home.findViewById(R.id.layout_ad_1), ad2 = home.findViewById(R.id.layout_ad_2);
        assertEquals(1, ad1.getChildCount());
        assertEquals(1, ad2.getChildCount());
        assertEquals(2, number("contribute3"));

        AppRun.tap(ad2.getChildAt(0));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app-server.example/KnowledgeKing/html/offer.html", web.getStringExtra("url"));
        assertEquals("每日一题挑战", web.getStringExtra("title"));
        assertEquals(1, number("contribute4"));
    }
}
