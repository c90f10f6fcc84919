/*
 * Makes spanned text use the given Typeface by setting it on the paint in both the draw and the
 * measure callbacks; the family name only goes to the superclass.
 */
package com.sydalor.eurorepar.classes;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws its text with a given Typeface, such as one loaded from res/font.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Setting the typeface for measuring too keeps line widths in step with the drawn glyphs,
        // which would otherwise be measured in the paint's previous typeface.
        applyCustomTypeFace(paint, newType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface typeface) {
        paint.setTypeface(typeface);
    }
}
