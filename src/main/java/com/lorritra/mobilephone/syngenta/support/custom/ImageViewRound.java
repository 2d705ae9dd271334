/*
 * Turns a bitmap into a round avatar. setSrc takes the largest centred square of the bitmap and
 * paints it through a shader as a filled, anti-aliased circle on a new bitmap, which it then
 * shows. A null bitmap clears the image.
 */
package com.lorritra.mobilephone.syngenta.support.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：setSrc 把图片裁成居中的圆形显示。
 */
public class ImageViewRound extends ImageView {

    public ImageViewRound(Context context) {
        super(context);
    }

    public ImageViewRound(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrc(Bitmap bitmap) {
        if (bitmap == null) {
            setImageBitmap(null);
            return;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps the corners outside the circle transparent.
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The shift centres the crop: for a 200x120 bitmap, size is 120 and the shader moves left
        // by (200-120)/2 = 40, so source columns 40 to 159 fill the circle.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        setImageBitmap(round);
    }
}
