/*
 * Crops a bitmap for Picasso to its largest centred square and paints it into a circle with
 * antialiased edges. Each input bitmap is recycled, so it must not be used afterwards.
 */
package co.veldafen.your_event.vista_menu;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to a centred circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The square is centred. For a 200×100 source, size is 100 and the crop starts at x 50, y
        // 0.
        Bitmap cuadrado = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap may return the source itself when the crop covers the whole image, and
        // recycling it then would destroy the square still in use.
        if (cuadrado != source) {
            source.recycle();
        }
        Bitmap circulo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The CLAMP shader fills the circle with the square's pixels. Anything outside the circle
        // stays transparent in the ARGB_8888 result.
        paint.setShader(new BitmapShader(cuadrado, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radio = size / 2f;
        new Canvas(circulo).drawCircle(radio, radio, radio, paint);
        cuadrado.recycle();
        return circulo;
    }

    @Override
    public String key() {
        // Picasso uses this key to tell transformed images apart in its cache.
        return "circle";
    }
}
