package com.lansator.queopPro.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.WindowManager;

import java.io.File;

/**
 * Helper para manejar bitmaps en Android, con cache en memoria.
 */
public class ImageHelper {

    private static LruCache<String, Bitmap> memoryCache;

    // Inicialización estática del caché (se ejecuta solo una vez)
    static {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Usamos 1/8 de la memoria disponible
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Devolvemos el valor en KB para coincidir con la unidad de cacheSize.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * The image that a survey sends as Base64; null when it has none.
     */
    public static Bitmap decodeBase64(String imagen) {
        if (imagen == null) {
            return null;
        }
        byte[] bytes = Base64.decode(imagen, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // Método para escalar imagenes en tamaños más pequeños
    public static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
        final int photoHeight = options.outHeight;
        final int photoWidth = options.outWidth;

        int inSampleSize = 1;

        if (photoHeight > requestedHeight || photoWidth > requestedWidth) {
            int halfHeight = photoHeight / 2;
            int halfWidth = photoWidth / 2;

            // Especificamos inSamplesize basado en el ancho y alto de la vista
            while ((halfHeight / inSampleSize) >= requestedHeight
                    && (halfWidth / inSampleSize) >= requestedWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public static void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * Carga un Bitmap optimizado a partir de un archivo.
     * Primero busca en caché; si no existe, lo decodifica escalado y lo guarda en caché.
     * @param context Contexto usado para obtener las métricas de la pantalla.
     * @param file Archivo de imagen a cargar.
     * @return Bitmap escalado o null si el archivo no existe o falla.
     */
    public static Bitmap loadOptimizedBitmap(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        String key = file.getAbsolutePath(); // Usar la ruta como clave para el caché

        // 1. Intentar cargar desde el caché
        Bitmap cachedBitmap = getBitmapFromMemCache(key);
        if (cachedBitmap != null) {
            // Si está en caché, se retorna de inmediato
            return cachedBitmap;
        }

        // 2. Si no está en caché, decodificar y escalar

        // Obtener las métricas de la pantalla para la escala
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Usar wm.getDefaultDisplay() para obtener los datos de la pantalla
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        Bitmap bitmap = decodeSampledBitmapFromFile(file.getAbsolutePath(), metrics.widthPixels, metrics.heightPixels);

        // 3. Almacenar en caché si la decodificación fue exitosa
        if (bitmap != null) {
            addBitmapToMemoryCache(key, bitmap);
        }

        return bitmap;
    }

}
