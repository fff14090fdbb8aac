/*
 * One shared instance remembers only the code from the latest createBitmap. getCode must therefore
 * be checked against the most recent bitmap, before another one is made.
 */
package com.galdaria.xinhuo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Image captcha: each bitmap shows a new random code, which getCode gives back.
 */
public final class CodeUtils {
    private static final CodeUtils INSTANCE = new CodeUtils();
    private String code = "";

    public static CodeUtils getInstance() {
        return INSTANCE;
    }

    public Bitmap createBitmap() {
        // Overwrites the previous code, so earlier bitmaps no longer match getCode.
        code = RandomUtils.generate(4);
        Bitmap bitmap = Bitmap.createBitmap(200, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(48);
        for (int i = 0; i < code.length(); i++) {
            // The four characters land at x 20, 65, 110 and 155 on baseline 52, inside the 200 by
            // 70 bitmap.
            canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 45, 52, paint);
        }
        return bitmap;
    }

    public String getCode() {
        // Returns an empty string until the first createBitmap.
        return code;
    }
}
