// Stand-in for the emoticon keyboard library (com.keyboard.utils.FaceConversionUtil): shows each
// emoticon token of a text ("[smile]") as its emoji glyph; the text itself stays unchanged.
package com.keyboard.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {
    private static final FaceConversionUtil INSTANCE = new FaceConversionUtil();
    private static final Pattern TOKEN = Pattern.compile("\\[[a-z]+\\]");

    public static FaceConversionUtil getInstace() {
        return INSTANCE;
    }

    public SpannableString getExpressionString(Context context, String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        addGlyphSpans(span);
        return span;
    }

    /** Marks every known token of the text to be drawn as its glyph. */
    public static void addGlyphSpans(Spannable text) {
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            String glyph = EmoticonsUtils.glyphOf(m.group());
            if (glyph != null) {
                text.setSpan(new GlyphSpan(glyph), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static final class GlyphSpan extends ReplacementSpan {
        private final String mGlyph;

        GlyphSpan(String glyph) {
            mGlyph = glyph;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(mGlyph));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            canvas.drawText(mGlyph, x, y, paint);
        }
    }
}
