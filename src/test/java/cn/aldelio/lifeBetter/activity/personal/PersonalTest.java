/*
 * Checks the personal tab and the screens it opens, with a fresh user in each test whose numbers
 * are set on the backend before the main screen starts. open stores the signed-in ID in userID,
 * which is later used for the nickname suffix and the invitation links. click taps a view and
 * returns the screen that tap started. buyVip repeats the same purchase check from any screen that
 * has an upgrade_vip button, and decode reads the invitation QR code back into text with ZXing.
 */
package cn.aldelio.lifeBetter.activity.personal;

import static cn.aldelio.lifeBetter.AppRun.number;
import static cn.aldelio.lifeBetter.AppRun.tap;
import static cn.aldelio.lifeBetter.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** Personal tab: profile, VIP center and VIP purchase, invitations, customer service, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /**
     * Set by open, and only valid after open has run in the current test.
     */
    private String userID;

    /** A new user with the given numbers (e.g. "level=2"), on the personal tab of the main screen. */
    private Activity open(String code, String state) {
        userID = AppRun.signIn(code);
        // Set before start so that the tab's first load already sees these numbers.
        AppRun.state(state);
        Activity main = AppRun.start();
        tap(main, R.id.personal);
        return main;
    }

    private static Activity click(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppRun.follow(from);
    }

    /** The goods popup shows the 360-day VIP with its coupon; buying answers unpaid and the level stays. */
    private void buyVip(Activity from) throws Exception {
        tap(from, R.id.upgrade_vip);
        View popup = AppRun.popup();
        List<String> goods = AppRun.texts(popup);
        // The price of 158 less the 3 yuan VIP coupon gives 155 to pay. The only caller sets
        // couponPack=1, so the coupon line is present.
        assertTrue(goods.toString(), goods.containsAll(List.of("VIP4 360天", "价格：158元", "VIP立减3元", "-3元", "支付：155元")));
        tap(popup.findViewById(R.id.buy));
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("订单未支付"));
        // The order stays unpaid, so the backend level must still be 1.
        assertEquals(1, number("level"));
    }

    @Test
    public void profile() {
        Activity main = open("personal-profile", "levelExpire=0");
        // The default nickname is 用户 followed by the last four characters of the ID. For example,
        // an ID ending in 4821 gives 用户4821.
        assertEquals("用户" + userID.substring(userID.length() - 4), text(main, R.id.tv_nickname));
        assertEquals("普通会员", text(main, R.id.vip_title));
        // The head image arrives asynchronously, so waitFor polls until a drawable is set.
        assertTrue(AppRun.waitFor(() -> ((ImageView) main.findViewById(R.id.headimg)).getDrawable() != null));
    }

    @Test
    public void vipCenter() throws Exception {
        // Ten days and ten minutes ahead, in seconds. The extra 600 s keeps the remaining time
        // shown at 10 days even if the check runs a little later.
        long expire = System.currentTimeMillis() / 1000 + 10 * 86400 + 600;
        Activity main = open("personal-vip", "level=3&levelExpire=" + expire);
        assertEquals("VIP3", text(main, R.id.vip_title));
        Activity vip = click(main, R.id.vip_center);
        assertEquals("VIP会员：VIP3", text(vip, R.id.tv_vip_level));
        assertEquals("剩余：10天", text(vip, R.id.tv_expire_time));
        assertEquals("今天还可领取3张", text(vip, R.id.tv_daily_double_card));
        long doubleCard = number("doubleCard");
        // VIP3 may claim three double cards a day. The backend count must rise by exactly 3, and
        // the amount still claimable must drop to 0.
        tap(vip, R.id.get_daily_double_card);
        assertEquals("领取成功，翻倍卡+3", AppRun.toast());
        assertEquals("今天还可领取0张", text(vip, R.id.tv_daily_double_card));
        assertEquals(doubleCard + 3, number("doubleCard"));

        // An expiry of 0 makes the user non-VIP, so the next claim is refused and the screen falls
        // back to the ordinary title.
        AppRun.state("levelExpire=0");
        tap(vip, R.id.get_daily_contend_count);
        assertEquals("你还不是VIP会员，无法领取", AppRun.toast());
        assertEquals("普通会员", text(vip, R.id.tv_vip_level));
    }

    @Test
    public void buyVipUnpaid() throws Exception {
        Activity main = open("personal-buy", "couponPack=1");
        buyVip(main);
        Activity vip = click(main, R.id.vip_center);
        // The same purchase popup is opened again from the VIP center. Neither order is paid, so
        // the level shown stays VIP1.
        buyVip(vip);
        assertEquals("VIP会员：VIP1", text(vip, R.id.tv_vip_level));
    }

    @Test
    public void invitations() throws Exception {
        Activity main = open("personal-inviter", "");
        for (int i = 0; i < 12; i++) {
            // Twelve sign-ins, each naming this user as inviter. System.nanoTime keeps each code
            // distinct, so every sign-in counts as a new invitee.
            AppRun.stub("/KnowledgeKing/SignIn?requestType=WXLogin&code=invitee" + System.nanoTime() + "&inviterID=" + userID);
        }
        Activity invite = click(main, R.id.invite);
        assertEquals("我的邀请人数：12", text(invite, R.id.tv_invite_count));
        assertEquals("邀请奖励：0", text(invite, R.id.tv_invite_bonus));
        assertEquals("VIP额外奖励：0", text(invite, R.id.tv_vip_bonus));
        String url = text(invite, R.id.tv_invite_url);
        assertTrue(url, url.endsWith("inviterID=" + userID));
        // The QR image must decode to exactly the URL shown as text.
        assertEquals(url, decode(((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_invite_qr)).getDrawable()).getBitmap()));

        tap(invite, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请链接已复制，发送给好友或者微信群，即可完成分享", AppRun.toast());

        Activity bonus = click(invite, R.id.my_invite_bonus);
        assertEquals("邀请奖励", text(bonus, R.id.title));
        AppRun.pages(bonus);
        Activity extra = click(invite, R.id.my_invite_extra_bonus);
        assertEquals("VIP额外奖励", text(extra, R.id.title));
        AppRun.pages(extra);

        Activity invitees = click(invite, R.id.my_invite_list);
        ListView list = invitees.findViewById(R.id.list);
        // The first page holds 10 invitees plus one extra row. After paging, all 12 are there plus
        // that row.
        assertEquals(10 + 1, list.getAdapter().getCount());
        AppRun.pages(invitees);
        assertEquals(12 + 1, list.getAdapter().getCount());
        // Position 11 is the twelfth invitee, whose default name begins with 用户.
        assertTrue(((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.title)).getText().toString().startsWith("用户"));
    }

    @Test
    public void customerService() {
        Activity main = open("personal-support", "level=1");
        tap(main, R.id.support);
        View popup = AppRun.popup();
        assertNotNull(popup);
        assertTrue(AppRun.waitFor(() -> ((ImageView) popup.findViewById(R.id.iv_support_qr)).getDrawable() != null));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // An 8-pixel white border is added on every side, giving the PURE_BARCODE decoder the
        // quiet margin around the code. For example, a 200×200 bitmap goes into a 216×216 array.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), border = 8;
        int[] pixels = new int[(w + 2 * border) * (h + 2 * border)];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < h; y++) {
            // Copies one source row at a time into the padded array, using the padded width as the
            // stride. For w 200, row 0 starts at index 8*216+8 = 1736.
            bitmap.getPixels(pixels, (y + border) * (w + 2 * border) + border, w, 0, y, w, 1);
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w + 2 * border, h + 2 * border, pixels)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
