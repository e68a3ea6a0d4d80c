/*
 * Replaces ImageView drawing with a circle filled by a bitmap shader. The drawable is turned into
 * a bitmap, scaled so its shorter side covers the circle's diameter, and centred in the padded
 * area; only the circle is painted.
 */
package com.valvivio.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image centre-cropped into a circle.
 */
public class RoundImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the plain rectangular image is not drawn under the
        // circle.
        Bitmap bitmap = toBitmap(getDrawable());
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        float size = Math.min(w, h);
        // Example: a 200x300 padded area with a 400x100 bitmap gives size 200 and scale 2, so the
        // bitmap becomes 800x200 with its centre on the circle's centre; everything outside the
        // circle is not painted.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, size / 2f, mPaint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as a plain colour, give null, and the view then
        // draws nothing.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
