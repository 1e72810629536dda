/*
 * Tests the settings and about screens reached from the personal tab, the two update paths,
 * logging out, the sound switch and the review prompt, each starting from a signed-in app. Two
 * pieces of shared static state matter here. The FileProvider cache is cleared before each test,
 * and installedVersion rewrites in place the versionCode that the shadow package manager reports.
 * Screens started from outside an activity are read back through getNextStartedActivity, in the
 * order they were started.
 */
package cn.aldelio.lifeBetter.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;
import cn.aldelio.lifeBetter.activity.LoginActivity;
import cn.aldelio.lifeBetter.activity.MainActivity;
import cn.aldelio.lifeBetter.activity.adventure.AdventureQuestionActivity;
import cn.aldelio.lifeBetter.utils.download.DownloadService;
import cn.aldelio.lifeBetter.utils.download.DownloadTask;

import com.torderia.commonUtils.activity.WebActivity;
import com.torderia.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Issue 14: settings, about, the update checks and the review screen, each from the start of the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the folders of its first use in a static cache, and each test has folders of its own. */
    @Before
    public void forgetFileProviderFolders() {
        // The cache field is private and static, so it is reached by reflection and emptied.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Signs in, starts, goes to the personal tab and taps {@code button} there. */
    private Activity fromPersonal(String code, int button) {
        Activity main = AppRun.startSignedIn(code);
        AppRun.tap(main, R.id.personal);
        main.findViewById(button).performClick();
        return AppRun.follow(main);
    }

    /** The installed app's versionCode as the phone reports it (the stand-in offers 11). */
    private void installedVersion(int versionCode) {
        // Edits the package info that the shadow package manager already holds, so the app's next
        // version check reads this value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    @Test
    public void soundSwitchStoresTheChoiceAndQuestionScreensStartMuted() {
        Activity setting = fromPersonal("set-sound", R.id.setting);
        Switch voice = setting.findViewById(R.id.switch_voice);
        // Sound starts on, and one click stores "0" under voice_switch.
        assertTrue(voice.isChecked());
        voice.performClick();
        assertEquals("0", MyUtils.getLocalParam("voice_switch"));
        // A question screen opened after the switch starts with the mute icon, taken from the
        // stored choice.
        Activity question = AppRun.open(AdventureQuestionActivity.class, new Intent().putExtra("sectionID", "1"));
        assertEquals(R.drawable.ic_voice_mute,
                shadowOf(((ImageView) question.findViewById(R.id.btn_voice)).getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals("1", MyUtils.getLocalParam("voice_switch"));
    }

    @Test
    public void logOutClearsTheUserAndOpensLogin() {
        Activity setting = fromPersonal("set-logout", R.id.setting);
        setting.findViewById(R.id.log_out).performClick();
        // Logging out removes the stored user ID and starts the login screen.
        assertNull(MyUtils.getUserID());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateFromSettingsOffersTheNewVersionOrSaysLatest() {
        Activity setting = fromPersonal("set-update", R.id.setting);
        // Installed version 11 equals the offered one, so only a toast appears and no new dialog
        // is made; the latest dialog before and after the tap is the same object.
        installedVersion(11);
        AlertDialog before = AppRun.dialog();
        AppRun.tap(setting, R.id.update);
        assertEquals("当前已是最新版！", AppRun.toast());
        assertSame(before, AppRun.dialog());

        // With 10 installed, the offered 11 is newer, so the tap must show the download dialog.
        installedVersion(10);
        AppRun.cutOff("http"); // no cleartext: the check goes over https
        // The finally block restores network access even if the tap throws, so later steps are not
        // left cut off.
        try {
            AppRun.tap(setting, R.id.update);
        } finally {
            AppRun.reach();
        }
        AlertDialog dialog = AppRun.dialog();
        assertTrue(dialog.isShowing());
        assertEquals("马上下载~精彩呈现！", shadowOf(dialog).getTitle().toString());
        assertEquals("【新增百人斩玩法】【答题更流畅】", shadowOf(dialog).getMessage().toString());

        // Storage is reported as mounted before the download starts, because the file lands under
        // /moneyshake/download on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through the app's FileProvider, whose authority is
        // the package name plus .android7.fileprovider.
        assertEquals(app.getPackageName() + ".android7.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/moneyshake/download/KnowledgeKing.apk"));
    }

    @Test
    public void updateFromAboutDownloadsAndInstallsThroughTheFileProvider() {
        // the phone runs the app's DownloadService for bindService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        // Tapping update on the about screen shows a popup with the new version name, 推荐升级 and the
        // change notes.
        Activity about = fromPersonal("set-about-update", R.id.about);
        AppRun.tap(about, R.id.update);
        View popup = AppRun.popup();
        assertTrue(AppRun.texts(popup).containsAll(java.util.Arrays.asList("1.1.0", "推荐升级", "新增百人斩玩法", "答题更流畅")));

        // what the package manager reads from the downloaded file: this app, signed as installed
        String apk = DownloadTask.getDownloadFilePath("http://www.appmaker.example/KnowledgeKing/download/KnowledgeKing.apk");
        // The archive reports the same package, the offered versionCode 11 and the same signatures
        // as the installed app.
        Signature[] signatures = { new Signature("0a0b0c") };
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = 11;
        archive.signatures = signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);

        AppRun.tap(popup.findViewById(R.id.btn_update_now));
        // By the time the tap returns, the popup reads 100% and an install intent has been
        // started.
        assertEquals("100%", AppRun.text(popup, R.id.tv_download_progress));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".android7.fileprovider", install.getData().getAuthority());
        // The downloaded file must really have been written, not merely named.
        assertTrue(new java.io.File(apk).length() > 0);
    }

    @Test
    public void aboutShowsVersionUserPrivacyPageAndSupportQr() {
        Activity about = fromPersonal("set-about", R.id.about);
        // The about screen shows version name 1.0 and the stored user ID.
        assertEquals("1.0", AppRun.text(about, R.id.tv_version));
        assertEquals("用户ID:" + MyUtils.getUserID(), AppRun.text(about, R.id.tv_userid));
        assertNotNull(((ImageView) about.findViewById(R.id.iv_support_qr)).getDrawable());
        about.findViewById(R.id.show_private).performClick();
        Activity web = AppRun.follow(about);
        assertTrue(web instanceof WebActivity);
        assertEquals("http://www.appmaker.example/privacyPolicy_vivo.html", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void reviewPromptOpensLikeScreenAndLaterPutsItOff() {
        AppRun.startSignedIn("set-review");
        // Backdates the stored start time so that the next main screen counts more than two
        // minutes of use and shows the review prompt.
        twoMinutesPass();
        Activity main = AppRun.open(MainActivity.class, null);
        AlertDialog prompt = AppRun.dialog();
        assertEquals("好评奖励", shadowOf(prompt).getTitle().toString());
        AppRun.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        Activity like = AppRun.follow(main);
        assertTrue(like instanceof LikeActivity);
        like.findViewById(R.id.like).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        twoMinutesPass();
        AppRun.open(MainActivity.class, null);
        AlertDialog again = AppRun.dialog();
        // After two more minutes, a new prompt object is built.
        assertFalse(again == prompt);
        // Choosing later puts the prompt off, so opening the main screen again creates no new
        // dialog and the latest dialog is still the same object.
        AppRun.tap(again.getButton(DialogInterface.BUTTON_NEGATIVE));
        AppRun.open(MainActivity.class, null);
        assertSame(again, AppRun.dialog());
    }

    private static void twoMinutesPass() {
        // 121 seconds back, just over two minutes, stored as a string of seconds.
        MyUtils.setLocalParam("startTime", (System.currentTimeMillis() / 1000 - 121) + "");
    }
}
