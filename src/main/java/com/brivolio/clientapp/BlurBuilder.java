package com.brivolio.clientapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screenshots of views and blurred copies of bitmaps, in plain Java (no RenderScript).
 */
public class BlurBuilder
{
    private static final float SCALE = 0.25f;
    private static final int RADIUS = 3;
    private static final int PASSES = 3;

    /**
     * A bitmap of the view as drawn at its current size, or null when it has no size yet.
     */
    public static Bitmap getScreenshot(View view)
    {
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A blurred copy of the image, the same size as it: a box blur run a few times on a copy scaled
     * down by SCALE, then scaled back up. The image itself is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap image)
    {
        int width = Math.max(1, Math.round(image.getWidth() * SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int i = 0; i < PASSES; i++)
        {
            BoxBlur(pixels, buffer, width, height, 1, width);   // along rows
            BoxBlur(buffer, pixels, height, width, width, 1);   // along columns
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(blurred, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Averages each pixel with RADIUS neighbours on both sides along one direction, the edge pixels
     * repeated. step is the distance between neighbours, lineStep between the lines.
     */
    private static void BoxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep)
    {
        int window = 2 * RADIUS + 1;
        for (int line = 0; line < lines; line++)
        {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -RADIUS; k <= RADIUS; k++)
            {
                int p = in[start + Math.min(Math.max(k, 0), length - 1) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++)
            {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int add = in[start + Math.min(i + RADIUS + 1, length - 1) * step];
                int remove = in[start + Math.max(i - RADIUS, 0) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
