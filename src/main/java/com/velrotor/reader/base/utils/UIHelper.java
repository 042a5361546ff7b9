/*
 * Colour and view helpers for the themed top photo, session images, status bar and icons. Both
 * scrim filters go through scrim, which appends a per-channel blend toward a colour onto a matrix.
 * The session variant desaturates first, so the blend acts on the greyed pixels. Colour and size
 * lookups go through Application.getVR(), so they follow the current resources.
 */
package com.velrotor.reader.base.utils;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Window;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public final class UIHelper {

    /** Share of the theme colour kept when it is darkened to back the top photo. */
    private static final float TOP_PHOTO_COLOR_SCALE = 0.7f;

    private UIHelper() {
    }

    public static int scaleTopPhotoColorToDefaultBG(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value component shrinks; hue, saturation and alpha are kept. Example: pure red
        // (255,0,0) has value 1.0, which becomes 0.7, giving about (178,0,0).
        hsv[2] *= TOP_PHOTO_COLOR_SCALE;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static ColorFilter makeTopPhotoScrimColorFilter(int color) {
        // The scrim strength comes from a dimen resource, so it can vary by resource qualifier.
        return makeTopPhotoScrimColorFilter(color, ResourcesUtilities.getFloatValue(R.dimen.top_photo_scrim_alpha));
    }

    /**
     * Mixes each pixel with the colour: alpha 0 leaves the photo as it is, 1 paints it plain.
     */
    public static ColorFilter makeTopPhotoScrimColorFilter(int color, float alpha) {
        return new ColorMatrixColorFilter(scrim(new ColorMatrix(), color, alpha));
    }

    /**
     * Desaturates the image to the given saturation before mixing it with the colour.
     */
    public static ColorFilter makeSessionImageScrimColorFilter(int color, float saturation, float alpha) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return new ColorMatrixColorFilter(scrim(matrix, color, alpha));
    }

    private static ColorMatrix scrim(ColorMatrix matrix, int color, float alpha) {
        // Each colour channel becomes pixel*(1-alpha) + colour*alpha, and the alpha row is left
        // alone so transparency survives. Example: alpha 0.25, colour red 200, pixel red 100 gives
        // 75+50 = 125. postConcat places this after whatever the matrix already holds, such as the
        // saturation step.
        float keep = 1f - alpha;
        matrix.postConcat(new ColorMatrix(new float[]{
                keep, 0, 0, 0, Color.red(color) * alpha,
                0, keep, 0, 0, Color.green(color) * alpha,
                0, 0, keep, 0, Color.blue(color) * alpha,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    /**
     * Dark when its perceived brightness is below half.
     */
    public static boolean isColorDark(int color) {
        // These are the Rec. 601 luma weights on 0–255 channels, and alpha is ignored. Example:
        // grey (128,128,128) gives 128 and is not dark, while (127,127,127) gives 127 and is dark.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128;
    }

    public static boolean animationEnabled(ContentResolver contentResolver) {
        // A scale of 0 means the system setting turns animator animations off. If the setting is
        // absent, the default of 1 counts as enabled.
        return Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static void animateStatusBarColor(final Window window, int colorResFrom, int colorResTo) {
        // ofArgb and setStatusBarColor both need API 21. The colours are interpolated in ARGB
        // space over the animator's default duration, and each frame writes the current value to
        // the window.
        ValueAnimator animator = ValueAnimator.ofArgb(Application.getVR().getColor(colorResFrom), Application.getVR().getColor(colorResTo));
        animator.addUpdateListener(animation -> window.setStatusBarColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    public static int calculateActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        // Returns 0 when the theme defines no actionBarSize. Passing true follows attribute
        // references to the final value.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static void paintDrawableWithAccentColor(Drawable drawable) {
        if (drawable != null) {
            // mutate keeps the tint from spreading to other drawables that share the same constant
            // state. SRC_IN keeps the drawable's shape and alpha and replaces its colour.
            drawable.mutate().setColorFilter(Application.getVR().getColor(R.color.theme_accent_1), PorterDuff.Mode.SRC_IN);
        }
    }

    public static int getPixels(float dp) {
        // Example: 16dp at density 2.0 gives 32px, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Application.getVR().getDisplayMetrics()));
    }
}
