package cn.aldelio.lifeBetter.utils.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
    private String userID;

    private long state(String key) throws Exception {
        return new JSONObject(AppRun.stub("/stub/state?userID=" + userID)).optLong(key);
    }

    private Activity start(String name) {
        userID = AppRun.signIn("ad-" + name + "-" + System.nanoTime());
        return AppRun.start();
    }

    /** Starts signed in, noting the splash's skip texts (and the holder's ad) as the user sees them. */
    private Activity startWatchingSplash(String name, List<String> seen, boolean skipAtFirst) {
        userID = AppRun.signIn("ad-" + name + "-" + System.nanoTime());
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
        return AppRun.start();
    }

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

    @Test
    public void rewardedVideoThroughKsThenGdtAsWeighted() throws Exception {
        Activity home = start("video");
        long cards = state("doubleCard");
        for (String weights : new String[] { "{\"ks\":1}", "{\"gdt\":1}" }) {
            AdDelegater.adConfig = new JSONObject("{\"adRate\":{\"2\":" + weights + "}}");
            home.findViewById(R.id.ad_bonus).performClick();
            AppRun.settle();
            AppRun.popup().findViewById(R.id.get_ad_bonus_double_card).performClick();
            AppRun.settle();
            assertEquals("获得翻倍卡+1", AppRun.toast());
            // GDT's video reports its show (5) and reward (6); KS's does not
            assertEquals(weights.contains("gdt") ? 1 : 0, state("contribute6"));
        }
        assertEquals(cards + 2, state("doubleCard"));
    }

    @Test
    public void fmVideoGrantsContendCountAtLandingPageClose() throws Exception {
        Activity home = start("fm");
        long contend = state("contend");
        AppRun.advance(6000);
        home.findViewById(R.id.tv_get_contend_count).performClick();
        AppRun.settle();
        assertTrue(ShadowToast.showedToast("领取成功，争霸赛次数+1"));
        assertEquals(contend + 100, state("contend"));
    }

    @Test
    public void ownAdsFromListAreShownAndOpenTheirPage() throws Exception {
        Activity home = start("own");
        ViewGroup ad1 = home.findViewById(R.id.layout_ad_1), ad2 = home.findViewById(R.id.layout_ad_2);
        assertEquals(1, ad1.getChildCount());
        assertEquals(1, ad2.getChildCount());
        assertEquals(2, state("contribute3"));

        ad2.getChildAt(0).performClick();
        AppRun.settle();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app-server.example/KnowledgeKing/html/offer.html", web.getStringExtra("url"));
        assertEquals("每日一题挑战", web.getStringExtra("title"));
        assertEquals(1, state("contribute4"));
    }
}
