package cn.aldelio.lifeBetter;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.LoginActivity;

/**
 * The start: runs the app from its launcher activity under Robolectric against the backend stand-in, and prints
 * the texts of each screen it lands on. With no stored user it signs in as a user would: agrees to the privacy
 * terms, taps the WeChat login and confirms in WeChat (whose answer AppRun delivers). Not a test: started with
 * {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() {
        Activity front = AppRun.start();
        show(front);
        if (front instanceof LoginActivity) {
            ((CheckBox) front.findViewById(R.id.agree_private)).setChecked(true);
            front.findViewById(R.id.wx_login).performClick();
            Activity answered = AppRun.wechatAnswer("launcher" + System.currentTimeMillis(), 0);
            front = AppRun.follow(answered);
            show(front);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        AppRun.settle();
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
