/*
 * Loads bitmaps from files, optionally downsampled by a power of two to fit a bound. It also
 * derives new bitmaps by scaling, by drawing a circled label in the top-right corner, or by
 * masking to a rounded rectangle or an ellipse with a centred crop. No transform edits its input
 * in place. Both circle variants delegate to createRoundImage.
 */
package com.lorritra.library.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageHelper {

    /**
     * 生成图片
     *
     * @param fileName 图片路径
     * @return 图片，文件不存在时为null
     * @throws IOException
     */
    public static Bitmap createImage(String fileName) throws IOException {
        Bitmap bmp = null;
        // A missing file is caught and gives null, and other IO errors propagate. A file that
        // cannot be decoded also gives null from decodeStream.
        try {
            FileInputStream fis = new FileInputStream(fileName);

            bmp = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static Bitmap createImageWithSample(String fileName) {
        Bitmap bmp = null;
        try {
            // Both sides must fit within 1000 pixels; any IOException is swallowed and gives null.
            bmp = createImage(fileName, 1000, 1000, false);
        } catch (IOException e) {
        }
        return bmp;
    }

    /**
     * 等比生成图片
     *
     * @param fileName  图片路径
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param isExactly 为true时宽高任一满足即可，否则宽高都须满足
     * @return 采样后的图片
     * @throws IOException
     */
    public static Bitmap createImage(String fileName, int maxWidth, int maxHeight, boolean isExactly) throws IOException {
        BufferedInputStream originalStream = new BufferedInputStream(new FileInputStream(new File(fileName)));
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels. The stream is then
        // reopened because this one has been consumed.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(originalStream, null, option);
        originalStream.close();
        int i = 0;
        // Finds the smallest i at which the size halved i times fits. For example, 4000x3000 into
        // 1000x1000 with isExactly false stops at i=2 (1000x750). With isExactly true, 4000x1500
        // stops at i=1, because its height of 750 fits.
        do {
            boolean retWidth = option.outWidth >> i <= maxWidth;
            boolean retHeight = option.outHeight >> i <= maxHeight;
            if ((isExactly && (retWidth || retHeight)) || (!isExactly && retWidth && retHeight)) {
                break;
            }
            i++;
        } while (true);
        BufferedInputStream sampledStream = new BufferedInputStream(new FileInputStream(new File(fileName)));
        // With an inSampleSize of 2^i the decoder returns about outWidth/2^i by outHeight/2^i.
        option.inSampleSize = (int) Math.pow(2.0D, i);
        option.inJustDecodeBounds = false;
        Bitmap img = BitmapFactory.decodeStream(sampledStream, null, option);
        sampledStream.close();
        return img;
    }


    public static Bitmap scaleImage(Bitmap src, float scale) {
        //获得图片的宽高
        int width = src.getWidth();
        int height = src.getHeight();

        Matrix matrix = new Matrix();
        // One factor on both axes keeps the aspect ratio, so 0.5 turns 200x100 into 100x50.
        matrix.postScale(scale, scale);
        // 得到新的图片
        Bitmap newBm = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        return newBm;
    }

    /**
     * 在图片右上角画带圆形背景的文字
     */
    public static Bitmap drawTextCircle(Bitmap src, String text, Paint textPaint, Paint backPaint) {
        if (src == null || StringHelper.isNullOrEmpty(text)) {
            return src;
        }
        // 创建一个新图片 新图片的宽 = 源图片的宽 高 = 源图片的高
        Bitmap newb = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        // 在指定的图的上创建一个 画图
        Canvas canvas = new Canvas(newb);
        // 画上原图片
        canvas.drawBitmap(src, 0, 0, new Paint());
        // 获取textPaint字体属性
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(text);
        float textHeight = fm.descent - fm.ascent;
        // The circle fits the longer side of the text plus 4 pixels and touches the top and right
        // edges. For example, text 10 wide and 16 high gives a diameter of 20, so on a 100-wide
        // bitmap x is 80 and textX is 85.
        float diameter = Math.max(textWidth, textHeight) + 4;
        float radius = diameter / 2;
        float x = canvas.getWidth() - diameter;
        float y = 0;
        float textX = x + (diameter - textWidth) / 2;
        // drawText takes the baseline, which lies -ascent below the top of the text
        float textY = y + (diameter - textHeight) / 2 - fm.ascent;
        canvas.drawCircle(x + radius, y + radius, radius, backPaint);
        canvas.drawText(text, textX, textY, textPaint);
        return newb;
    }

    /**
     * 图片圆角处理
     *
     * @param source 原始处理图片
     * @param rx     圆角x
     * @param ry     圆角y
     * @return
     */
    public static Bitmap createRoundImage(Bitmap source, float rx, float ry) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        return createRoundImage(source, width, height, rx, ry);
    }

    /**
     * 图片圆角处理
     *
     * @param source 原始处理图片
     * @param width  目标宽度
     * @param height 目标高度
     * @param rx     圆角x
     * @param ry     圆角y
     * @return
     */
    public static Bitmap createRoundImage(Bitmap source, int width, int height, float rx, float ry) {
        if (source == null) {
            return null;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        // A requested size larger than the source is clamped to the source size.
        int destWidth = Math.min(width, srcWidth);
        int destHeight = Math.min(height, srcHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        RectF rect = new RectF(0, 0, destWidth, destHeight);
        // The rounded rectangle is drawn as a mask, and SRC_IN then keeps source pixels only where
        // that mask is opaque.
        canvas.drawRoundRect(rect, rx, ry, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 居中裁剪
        int xCrop = (destWidth - srcWidth) / 2;
        int yCrop = (destHeight - srcHeight) / 2;
        canvas.drawBitmap(source, xCrop, yCrop, paint);
        return target;
    }

    /**
     * 圆形裁剪(截取圆形部分)
     *
     * @param source
     * @param width
     * @param height
     * @return
     */
    public static Bitmap createCircleImage(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        // Radii of half the requested size turn the mask into an ellipse, which is a circle when
        // width equals height.
        return createRoundImage(source, width, height, width / 2, height / 2);
    }

    /**
     * 圆形裁剪(截取圆形部分)
     *
     * @param source
     * @return
     */
    public static Bitmap createCircleImage(Bitmap source) {
        if (source == null) {
            return null;
        }
        // Passing half the source size keeps the central region, so a 200x100 source gives a
        // 100x50 ellipse.
        int width = source.getWidth();
        int height = source.getHeight();
        return createRoundImage(source, width / 2, height / 2);
    }
}
