package cn.aldelio.lifeBetter.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QRToolsTest {
    @Test
    public void inviteQrCodeDecodesBackToTheLink() throws Exception {
        String link = "http://www.quiz-server.example/invite?userID=2612170001";
        Bitmap bitmap = QRTools.createQRImage(link, 300, 300);
        int w = bitmap.getWidth(), h = bitmap.getHeight(), border = 8;
        int[] pixels = new int[(w + 2 * border) * (h + 2 * border)];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(pixels, (y + border) * (w + 2 * border) + border, w, 0, y, w, 1);
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w + 2 * border, h + 2 * border, pixels)));
        String decoded = new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(link, decoded);
    }
}
