// Stand-in for QRGen's Android QRCode: encodes with zxing core and draws the matrix on a Bitmap.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes with zxing's QRCodeWriter into a 125x125 bitmap unless withSize changes it. Encoding
 * failures come out as IllegalArgumentException here, whereas QRGen throws its own
 * QRGenerationException.
 */
public class QRCode {
    private final String texto;
    private int ancho = 125, alto = 125;

    private QRCode(String texto) {
        this.texto = texto;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public QRCode withSize(int width, int height) {
        ancho = width;
        alto = height;
        return this;
    }

    public Bitmap bitmap() {
        try {
            BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, ancho, alto);
            int[] pixeles = new int[ancho * alto];
            for (int y = 0; y < alto; y++) {
                for (int x = 0; x < ancho; x++) {
                    pixeles[y * ancho + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
            return bitmap;
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
