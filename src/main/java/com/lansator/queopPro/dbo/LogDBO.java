/*
 * Writes one row to logCierre per call, holding the formatted time from the LogDTO's Calendar plus
 * its usuario and pass. Insert failures are printed and swallowed, so callers never learn whether
 * the row was written.
 */
package com.lansator.queopPro.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lansator.queopPro.dto.LogDTO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LogDBO {

    public static void guardarCierre(LogDTO cierre, Context c) {
        SQLiteDatabase db = Conexion.getInstance(c).getWritableDatabase();

        ContentValues initialValues = new ContentValues();
        Calendar cal = cierre.getFechaCierre();
        // Locale.US keeps digits and separators ASCII whatever the device language, so the stored
        // text orders the same way as the times it encodes.
        SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        initialValues.put("fecha", dateFormat.format(cal.getTime()));
        initialValues.put("usuario", cierre.getUsuario());
        initialValues.put("pass", cierre.getPass());

        try {
            db.insert("logCierre", null, initialValues);
        }
        catch(Exception e) {
            e.printStackTrace();
        }


    }

}
