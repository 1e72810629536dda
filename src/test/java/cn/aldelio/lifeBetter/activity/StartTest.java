/*
 * Robolectric tests of app start-up: the permission dialog and login screen on a fresh start, the
 * retry path when the base configuration fails to load, the splash ad kept across a pause and
 * resume, the privacy-agreement gate before WeChat sign-in, and the main screen's tabs and double
 * back press. Each test drives screens through the AppRun helpers, which start activities, advance
 * scheduler time, follow started activities and read toasts, dialogs and popups. Tests that call
 * cutOff undo it with reach in a finally block, so a failing assertion does not carry the cut into
 * later tests.
 */
package cn.aldelio.lifeBetter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.torderia.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;
import cn.aldelio.lifeBetter.fragment.CompetitionFragment;
import cn.aldelio.lifeBetter.fragment.MainFragment;
import cn.aldelio.lifeBetter.fragment.PersonalFragment;
import cn.aldelio.lifeBetter.fragment.WalletFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startAsksForPermissionsThenGoesToLoginWithNoStoredUser() {
        // start returns the front activity; with no stored user it is the login screen, while the
        // permission request is still the first dialog shown.
        Activity front = AppRun.start();
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("开始授权", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出应用", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(front instanceof LoginActivity);
        // The locally stored config value shows the base configuration was loaded even though the
        // permission dialog is still up.
        assertNotNull(MyUtils.getLocalParam("ad_control_version_code"));
    }

    @Test
    public void configFailureShowsRetryThatLoadsAgain() {
        // Both schemes are cut, so the configuration request fails whichever one the app uses.
        AppRun.cutOff("http", "https");
        try {
            // Granting the permissions first keeps the permission dialog away, so the dialog read
            // next is the configuration failure.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION);
            SplashActivity splash = AppRun.open(SplashActivity.class, null);
            AlertDialog failed = AppRun.dialog();
            assertTrue(shadowOf(failed).getMessage().toString().startsWith("加载必要的基础配置信息失败"));
            assertEquals("重试", failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            // Access comes back before the retry tap, so the second load can succeed and the
            // splash can move on.
            AppRun.reach();
            AppRun.tap(failed.getButton(DialogInterface.BUTTON_NEGATIVE));
            // 7000 ms of scheduler time lets the reload finish and the splash's timed hand-off to
            // the login screen run.
            AppRun.advance(7000);
            assertTrue(splash.isFinishing());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppRun.reach();
        }
    }

    @Test
    public void splashResumedDuringItsAdKeepsTheAdAndStartsOneScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5a7e0c0ffee0a11d");
        // setup takes the splash through create, start and resume, and settle lets the ad reach
        // the holder before it is read.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.settle();
        ViewGroup holder = splash.get().findViewById(R.id.splash_holder);
        View ad = holder.getChildAt(0);
        assertNotNull(ad);
        splash.pause().resume(); // the screen goes off and on again
        AppRun.settle();
        // assertSame checks it is the very same view object, so the resume did not load a second
        // ad in place of the first.
        assertSame(ad, holder.getChildAt(0));
        AppRun.advance(7000);
        assertTrue(splash.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes each start it returns, so a second null result shows the
        // resume did not start another screen.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void loginNeedsThePrivacyAgreementThenWeChatAnswerSignsIn() {
        LoginActivity login = (LoginActivity) AppRun.start();
        // The agreement box is still unticked, so this click only toasts and the login screen
        // stays open.
        login.findViewById(R.id.wx_login).performClick();
        assertEquals("你需要仔细阅读隐私协议并勾选同意后方可登录！", AppRun.toast());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.show_private).performClick();
        // The popup's agree button ticks the box, which lets the next WeChat click go ahead and
        // finish the login screen.
        AppRun.popup().findViewById(R.id.agree).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.agree_private)).isChecked());
        login.findViewById(R.id.wx_login).performClick();
        assertTrue(login.isFinishing());

        Activity wx;
        AppRun.cutOff("http"); // plain HTTP gets nowhere: the sign-in goes over HTTPS
        try {
            // nanoTime gives a different code on each run; 0 is the result the sign-in is expected
            // to accept, while the refused case passes -4.
            wx = AppRun.wechatAnswer("login-ok-" + System.nanoTime(), 0);
        } finally {
            AppRun.reach();
        }
        Activity main = AppRun.follow(wx);
        assertTrue(main instanceof MainActivity);
        assertNotNull(MyUtils.getLocalParam("userID"));
        assertNotNull(MyUtils.getLocalParam("token"));
    }

    @Test
    public void refusedWeChatAnswerShowsLoginFailed() {
        // A result of -4 leads to the failure toast, a finished WeChat screen and no stored user
        // id.
        Activity wx = AppRun.wechatAnswer("login-refused", -4);
        assertEquals("登录失败！请重试！", AppRun.toast());
        assertTrue(wx.isFinishing());
        assertEquals(null, MyUtils.getLocalParam("userID"));
    }

    @Test
    public void tabsShowTheirFragmentAndLinesAndBackTwiceLeaves() {
        MainActivity main = (MainActivity) AppRun.startSignedIn("tabs");
        int[] tabs = {R.id.competition, R.id.wallet, R.id.personal, R.id.main};
        Class<?>[] fragments = {CompetitionFragment.class, WalletFragment.class, PersonalFragment.class, MainFragment.class};
        // Row i lists the two separator lines tab i shows; for the wallet tab (i = 1) line3 and
        // line4 are VISIBLE and the other three INVISIBLE.
        int[][] lines = {{R.id.line2, R.id.line3}, {R.id.line3, R.id.line4}, {R.id.line4, R.id.line5}, {R.id.line1, R.id.line2}};
        for (int i = 0; i < tabs.length; i++) {
            AppRun.tap(main, tabs[i]);
            assertTrue(fragments[i].isInstance(main.getFragmentManager().findFragmentById(R.id.content)));
            for (int line : new int[]{R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5}) {
                boolean shown = line == lines[i][0] || line == lines[i][1];
                assertEquals(shown ? View.VISIBLE : View.INVISIBLE, main.findViewById(line).getVisibility());
            }
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only arms the exit and shows the hint toast, so the activity keeps
        // running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back); // at once: the app times the two seconds on the real clock
        assertTrue(main.isFinishing());
        // settle runs pending work before the toast history is checked for the exit hint.
        AppRun.settle();
        assertTrue(ShadowToast.showedToast("再按一次退出应用"));
    }
}
