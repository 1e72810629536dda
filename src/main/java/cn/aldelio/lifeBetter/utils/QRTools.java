/*
 * Renders text as a QR code bitmap with the zxing writer. The encoded matrix is cropped to the
 * pattern's bounding box with a zero margin before being painted black on white. The bitmap is
 * therefore usually smaller than the requested width and height.
 */
package cn.aldelio.lifeBetter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 二维码工具类
 */
public class QRTools {
    /**
     * 使用第三方类库：zxing类库
     * 根据内容或连接生成二维码图片
     * createQRImage(content, qr_width, qr_height);
     *
     * @param content 二维码连接，或者二维码内需要显示的内容
     * @param widthPix  生成二维码的宽
     * @param heightPix 生成二维码的高
     * @return 二维码bitmap
     */
    public static Bitmap createQRImage(String content, int widthPix, int heightPix) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix);
        return bitMatrix2Bitmap(bitMatrix);
    }

    /**
     * 将矩阵转成Bitmap对象
     *
     * @param matrix 二维码矩阵
     * @return 二维码bitmap
     */
    private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        // Margin 0 removes the quiet zone around the pattern; for example, a 300x300 matrix whose
        // pattern spans 20..279 becomes 260x260.
        BitMatrix withBoder = updateBit(matrix, 0);
        int w = withBoder.getWidth();
        int h = withBoder.getHeight();
        int[] pixels = new int[w * h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                boolean bit = withBoder.get(x, y);
                // Pixels are row-major, so (x, y) lands at y*w + x, matching the stride w passed
                // to setPixels. RGB_565 has no alpha channel.
                pixels[y * w + x] = bit ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 更改矩阵边框
     * @param matrix 转换的矩阵
     * @param margin 新的边框size
     */
    private static BitMatrix updateBit(BitMatrix matrix, int margin) {
        int tempM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle();   // 获取二维码图案的属性
        // The result size is the bounding box plus the margin on each side. With margin 2 and rec
        // = [20, 20, 260, 260] it is 264x264, and target (2, 2) copies source (20, 20).
        int resWidth = rec[2] + tempM;
        int resHeight = rec[3] + tempM;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 按照自定义边框生成新的BitMatrix
        resMatrix.clear();
        for (int i = margin; i < resWidth - margin; i++) {   // 循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < resHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }
}
