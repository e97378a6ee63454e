/*
 * Builds and caches the static Paint objects and text metrics the reader draws with. Sizes are
 * scaled by density, and text colors come from the night-mode and theme preferences. Each getter
 * creates its Paint on first call and then reuses it. After a font, size or color preference
 * changes, a caller must call clearPaint or clearTextSizeAndSpace before the next get. Those two
 * methods reset only the four text paints; the rect, important, wave, line and ask paints keep the
 * size they were first built with.
 */
package com.obdera.chinaacc.ebook.read.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;

import com.obdera.chinaacc.ebook.app.config.Preference;
import com.obdera.chinaacc.ebook.read.adapter.ThemeAdapter;

public class Settings {

    /**
     * A value of -1 means not yet loaded. Otherwise this holds the unscaled preference value, and
     * density is applied on each read.
     */
    private static int textSize = -1;

    /**
     * Unlike textSize, this caches the value after density scaling.
     */
    private static int lineSpace = -1;

    static Paint paint;

    static Paint rectPaint;

    static Paint importantPaint;

    static Paint paintSmall;

    static Paint paintH;

    static Paint signShowPaint;// 标签弹出框字体

    static Typeface typeface;

    static Paint wavePaint;

    static Paint linePaint;// 基点标记划线

    static Paint askPaint;

    private static int maginTop = 30;

    private static int maginLeft = 20;

    public static int deviceWidth = 720;

    public static int deviceHeigh = 1280;

    /**
     * Every size here is multiplied by density, so 1 leaves values unscaled.
     */
    public static float density = 1;

    private static Typeface getTextType(Context context) {
        // The asset font is loaded once and shared by every paint that uses it.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZLanTingHeiS-R-GB.TTF");
        }
        return typeface;
    }

    /**
     * Besides clearing the text paints as clearPaint does, this forces size and spacing to be read
     * again from Preference.
     */
    public static void clearTextSizeAndSpace() {
        textSize = -1;
        lineSpace = -1;
        paint = null;
        paintH = null;
        signShowPaint = null;
        paintSmall = null;
    }

    public static int getTextSize() {
        if (textSize == -1) {
            textSize = Preference.getInstance().readReadTextSize();
        }
        // For example, size 18 at density 2 gives 36.
        return (int) (textSize * density);
    }

    public static int getLineSpace() {
        if (lineSpace == -1) {
            // The percentage is applied to the text size read straight from Preference: 150 and 18
            // at density 2 give 1.5*18*2 = 54. Density is fixed at the first call until this is
            // cleared.
            lineSpace = (int) ((Preference.getInstance().readReadLineSpacing() / 100.0) * Preference.getInstance().readReadTextSize() * density);
        }
        return lineSpace;
    }

    public static int getMaginTop() {
        // For example, density 2 gives 60.
        return (int) (maginTop * density);
    }

    public static int getMaginLeft() {
        return (int) (maginLeft * density);
    }

    public static Paint getPaintSmall(Context context) {

        if (paintSmall == null) {
            paintSmall = new Paint();
            paintSmall.setDither(true);
            paintSmall.setStrokeWidth(1);
            // Integer halving: 36 gives 18, and 37 also gives 18.
            paintSmall.setTextSize(getTextSize() / 2);
            paintSmall.setFakeBoldText(false);
            String color;
            if (Preference.getInstance().readReadNightModel()) {
                color = "#969696";
            } else {
                // The theme preference must be a valid index into ThemeAdapter.colors, and
                // Color.parseColor throws on a malformed string.
                color = ThemeAdapter.colors[Preference.getInstance().readReadTheme()];
            }
            paintSmall.setColor(Color.parseColor(color));
            paintSmall.setAlpha(255);
            paintSmall.setAntiAlias(true);
        }
        return paintSmall;
    }

    public static Paint getHPaint(Context context) {
        if (paintH == null) {
            paintH = new Paint();
            // Only style 1 uses the asset font; any other style keeps the default typeface.
            if (Preference.getInstance().readReadTextStyle() == 1) {
                paintH.setTypeface(getTextType(context));
            }
            paintH.setDither(true);
            paintH.setStrokeWidth(1);
            // The extra 2 is added after density scaling, so it stays 2 pixels on every screen.
            paintH.setTextSize(getTextSize() + 2);
            paintH.setFakeBoldText(true);
            String color;
            if (Preference.getInstance().readReadNightModel()) {
                color = "#969696";
            } else {
                color = ThemeAdapter.colors[Preference.getInstance().readReadTheme()];
            }
            paintH.setColor(Color.parseColor(color));
            paintH.setAlpha(255);
            paintH.setAntiAlias(true);

        }

        return paintH;
    }

    public static Paint getPaint(Context context) {
        if (paint == null) {
            paint = new Paint();
            if (Preference.getInstance().readReadTextStyle() == 1) {
                paint.setTypeface(getTextType(context));
            }
            paint.setDither(true);
            paint.setStrokeWidth(1);
            paint.setTextSize(getTextSize());
            String color;
            if (Preference.getInstance().readReadNightModel()) {
                color = "#969696";
            } else {
                color = ThemeAdapter.colors[Preference.getInstance().readReadTheme()];
            }
            paint.setColor(Color.parseColor(color));
            paint.setAlpha(255);
            paint.setAntiAlias(true);

        }
        return paint;
    }

    /**
     * The cached size and spacing are kept, so rebuilt paints pick up only color and font changes.
     */
    public static void clearPaint() {
        paint = null;
        paintH = null;
        signShowPaint = null;
        paintSmall = null;
    }

    public static Paint getRectPaint() {
        if (rectPaint == null) {
            rectPaint = new Paint();
            rectPaint.setDither(true);
            rectPaint.setStrokeWidth(1);
            rectPaint.setTextSize(getTextSize());
            // A 0xRRGGBB int has zero alpha, so the setAlpha call that follows is what makes the
            // paint visible. Moving it before setColor would leave the paint transparent.
            rectPaint.setColor(0xa4c46e);
            rectPaint.setAlpha(128);
            rectPaint.setAntiAlias(true);

        }
        return rectPaint;
    }

    public static Paint getImportantPaint() {
        if (importantPaint == null) {
            importantPaint = new Paint();
            importantPaint.setDither(true);
            importantPaint.setStrokeWidth(1);
            importantPaint.setTextSize(getTextSize());
            importantPaint.setColor(0x0f7af3);
            importantPaint.setAlpha(128);
            importantPaint.setAntiAlias(true);
        }
        return importantPaint;
    }

    public static Paint getwavePaint() {
        if (wavePaint == null) {
            wavePaint = new Paint();
            PathEffect wordWaveLineEffect;
            // Four intervals of 8 make a dash pattern of 8 on and 8 off, starting at phase 0.
            int[] mWaveLineI = new int[4];
            mWaveLineI[0] = 8;
            mWaveLineI[1] = 8;
            mWaveLineI[2] = 8;
            mWaveLineI[3] = 8;
            float[] mWaveLineF = new float[mWaveLineI.length];
            for (int i = 0; i < mWaveLineI.length; ++i) {
                mWaveLineF[i] = (float) mWaveLineI[i];
            }
            wordWaveLineEffect = new DashPathEffect(mWaveLineF, 0);
            wavePaint.setAntiAlias(true);
            wavePaint.setPathEffect(wordWaveLineEffect);
            wavePaint.setDither(true);
            wavePaint.setStrokeWidth(1.5f * density);
            wavePaint.setTextSize(getTextSize());
            wavePaint.setColor(0xFFFF0000);
            wavePaint.setAlpha(255);
        }
        return wavePaint;
    }

    public static Paint getLinePaint() {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setDither(true);
            linePaint.setStrokeWidth(1.5f * density);
            linePaint.setTextSize(getTextSize());
            // As with rectPaint, the color has no alpha byte, so setAlpha(255) must come after
            // setColor.
            linePaint.setColor(0x69cbd1);
            linePaint.setAlpha(255);
        }
        return linePaint;
    }

    public static Paint getAskPaint() {
        if (askPaint == null) {
            askPaint = new Paint();
            askPaint.setAntiAlias(true);
            askPaint.setDither(true);
            askPaint.setStrokeWidth(1.5f * density);
            askPaint.setTextSize(getTextSize());
            askPaint.setColor(0xd14f4f);
            askPaint.setAlpha(255);
        }
        return askPaint;
    }

    public static Paint getSignShowPaint(Context context) {

        if (signShowPaint == null) {
            signShowPaint = new Paint();
            if (Preference.getInstance().readReadTextStyle() == 1) {
                signShowPaint.setTypeface(getTextType(context));
            }
            signShowPaint.setDither(true);
            signShowPaint.setStrokeWidth(1);
            // This size is fixed at 15 times density and does not follow the reader's text-size
            // preference.
            signShowPaint.setTextSize(getSignShowTextSize());
            String color;
            if (Preference.getInstance().readReadNightModel()) {
                color = "#666666";
            } else {
                String themeColor = ThemeAdapter.colors[Preference.getInstance().readReadTheme()];
                color = "#666666";
            }

            signShowPaint.setColor(Color.parseColor(color));
            signShowPaint.setAlpha(255);
            signShowPaint.setAntiAlias(true);
        }
        return signShowPaint;
    }

    public static int getSignShowTextSize() {
        return (int) (15 * density);
    }

    public static int getSignShowLineSpace() {
        // For example, density 2 gives 30/2 = 15.
        return getSignShowTextSize() / 2;
    }
}
