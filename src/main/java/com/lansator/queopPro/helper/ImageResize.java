package com.lansator.queopPro.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Helper para redimensionar imagenes en distintos formatos
 */
public class ImageResize {

    // Modificar imagen escalando proporcionalmente según el ancho indicado.
    public static Bitmap redimensionarImagen(Bitmap bitmap, float anchoNuevo) {
        int ancho = bitmap.getWidth();
        int alto = bitmap.getHeight();
        float escala = anchoNuevo / ancho;
        Matrix matrix = new Matrix();
        matrix.postScale(escala, escala);
        return Bitmap.createBitmap(bitmap, 0, 0, ancho, alto, matrix, false);
    }

    // Modificar imagen admitiendo distinta altura y ancho.
    public static Bitmap redimensionarImagen(Bitmap bitmap, float anchoNuevo,
                                             float altoNuevo) {
        int ancho = bitmap.getWidth();
        int alto = bitmap.getHeight();
        float escalaAncho = anchoNuevo / ancho;
        float escalaAlto = altoNuevo / alto;
        Matrix matrix = new Matrix();
        matrix.postScale(escalaAncho, escalaAlto);
        return Bitmap.createScaledBitmap(bitmap, (int) anchoNuevo, (int) altoNuevo, true);
    }

    // Modificar imagen manteniendo la escala de altura y ancho.
    public static Bitmap redimensionarImagenAspecto(Bitmap bitmap,
                                                    float anchoNuevo, float altoNuevo) {

        if (bitmap != null) {
            int ancho = bitmap.getWidth();
            int alto = bitmap.getHeight();
            float ratio = ((float) ancho / alto);
            float ratiodestino = (anchoNuevo / altoNuevo);
            float escala = 0;

            // En este punto se calcula la escala en función del alto o ancho de
            // la imagen.

            if (ratio > ratiodestino) {
                escala = anchoNuevo / ancho;
            } else {
                escala = altoNuevo / alto;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(escala, escala);

            return Bitmap.createScaledBitmap(bitmap,
                    (int) (ancho * escala), (int) (alto * escala),
                    true);

        }
        return null;
    }
}
