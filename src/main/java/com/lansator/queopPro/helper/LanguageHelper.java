package com.lansator.queopPro.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

/**
 * Helper para configurar el idioma de la aplicación.
 *
 * Aplica el idioma guardado en preferencias a cualquier Context mediante
 * Configuration + createConfigurationContext (API 17+).
 */
public class LanguageHelper {

    /** Clave de SharedPreference con el código de idioma actual. */
    private static final String PREF_KEY_LANGUAGE = "pref_key_idioma_actual";

    /**
     * Aplica el idioma al locale global (Locale.setDefault), al contexto de la actividad actual
     * y al contexto de aplicación para cualquier Activity iniciada después.
     *
     * @param context      Context (por ejemplo la activity actual) usada para persistir el valor.
     * @param languageCode Código numérico de idioma.
     */
    public static void applyLanguage(Context context, int languageCode) {
        if (context == null) {
            return;
        }

        // Guardar la preferencia para que persista entre sesiones
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putInt(PREF_KEY_LANGUAGE, languageCode)
                .apply();

        // Obtener el Locale correspondiente
        Locale locale = getLocale(languageCode);
        if (locale == null) {
            return;
        }

        // Establecer el locale por defecto globalmente
        Locale.setDefault(locale);

        // Aplicar al contexto actual (activity) y al contexto de la aplicación
        applyToContext(context, locale);
        applyToContext(context.getApplicationContext(), locale);

        Log.i("LANGUAGE", "Idioma aplicado: " + locale.getLanguage() + " (código: " + languageCode + ")");
    }

    /**
     * Envuelve el Context base con uno cuyo Configuration use el idioma de las preferencias.
     * Usar en {@code Activity#attachBaseContext} de cada Activity para cubrir toda la app.
     *
     * @param baseContext Context base (por ejemplo el pasado a attachBaseContext).
     * @return Context cuyo Configuration refleja el idioma guardado, o baseContext si no hay idioma.
     */
    public static Context wrapContext(Context baseContext) {
        if (baseContext == null) {
            return null;
        }
        Locale locale = getLocale(PreferenceManager.getDefaultSharedPreferences(baseContext.getApplicationContext())
                .getInt(PREF_KEY_LANGUAGE, -1));
        if (locale == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return baseContext;
        }
        Configuration config = new Configuration(baseContext.getResources().getConfiguration());
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        } else {
            config.setLocale(locale);
        }

        return baseContext.createConfigurationContext(config);
    }

    /**
     * Convierte el código numérico de idioma en un objeto Locale.
     * Devuelve null si el código no corresponde a ningún idioma.
     */
    private static Locale getLocale(int languageCode) {
        switch (languageCode) {
            case 0:
            case 5:
                return new Locale("");     // recursos por defecto
            case 1:
                return new Locale("en");   // inglés
            case 2:
            case 3:
            case 4:
                return new Locale("pt");   // portugués
            default:
                return null;
        }
    }

    /**
     * Aplica el Locale a la configuración del contexto (compatible con API antiguas y nuevas).
     */
    private static void applyToContext(Context context, Locale locale) {
        if (context == null) return;
        Configuration configuration = context.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.locale = locale;
        }

        // Ajustar la dirección de diseño según el locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
