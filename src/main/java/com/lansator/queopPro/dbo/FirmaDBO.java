/*
 * Stores and reads a text image value in the FIRMA_CLIENTE table, keyed by id_respuesta. saveFirma
 * only appends a row, so several rows can share one id, and getFirma then reads just the first row
 * the query returns.
 */
package com.lansator.queopPro.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FirmaDBO {

    public void saveFirma(long idRespuesta, String imagen, Context c) {
        SQLiteDatabase db = Conexion.getInstance(c).getWritableDatabase();

        if (db != null) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("id_respuesta", idRespuesta);
            initialValues.put("imagen", imagen);

            db.insert("FIRMA_CLIENTE", null, initialValues);
        }
    }

    public String getFirma(long idRespuesta, Context c) {
        SQLiteDatabase db = Conexion.getInstance(c).getWritableDatabase();

        // Callers get an empty string, not null, when no row matches or the database is
        // unavailable.
        String imagen = "";
        if (db != null) {
            String columns[] = { "id_respuesta", "imagen" };
            // The limit "0,1" means offset 0 and one row. Column index 1 below is imagen because
            // of the order of the columns array.
            Cursor cur = db.query("FIRMA_CLIENTE", columns, "id_respuesta = "
                    + idRespuesta, null, null, null, null, "0,1");

            if (cur.moveToFirst()) {
                imagen = cur.getString(1);
            }
            cur.close();
        }

        return imagen;
    }

}
