/*
 * Generates a four-digit check code and draws it as a 200×80 picture. The code stays on the one
 * shared instance, so getCode() returns the digits drawn last; it returns null until
 * createBitmap() has run once.
 */
package com.dradetor.mobile.library.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** The picture check code of the booking forms: four digits drawn on a small bitmap. */
public class CodeUtils {
    /**
     * Created eagerly and shared, so two screens that each draw a code overwrite each other's
     * digits.
     */
    private static final CodeUtils instance = new CodeUtils();
    private final Random random = new Random();
    private String code;

    public static CodeUtils getInstance() {
        return instance;
    }

    /** Makes a new code and returns its picture; getCode() then gives its digits. */
    public Bitmap createBitmap() {
        StringBuilder digits = new StringBuilder();
        // Each digit is 0..9 and kept as text, so a code such as "0471" keeps its leading zero.
        for (int i = 0; i < 4; i++) digits.append(random.nextInt(10));
        code = digits.toString();

        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(56);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            // Digits sit 45 px apart from x=20 (20, 65, 110, 155), each on a baseline jittered to
            // 60..69 and in a dark colour whose channels stay below 120.
            canvas.drawText(code.substring(i, i + 1), 20 + i * 45, 60 + random.nextInt(10), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
