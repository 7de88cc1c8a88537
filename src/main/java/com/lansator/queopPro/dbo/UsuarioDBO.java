/*
 * Keeps the local usuario table, where rows are found by the user and pass pair. LoginDBO reads a
 * row by those credentials, and guardarUsuario inserts or refreshes it. getListadoNombreUser lists
 * the stored names, and borrarUsuarioByLogin deletes a row and then hands its idUsuario to
 * EncuestaDBO.borrarEncuestasByIdUsuario. Credential matching in the selects and the delete goes
 * through bound arguments rather than text built into the clause.
 */
package com.lansator.queopPro.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansator.queopPro.dto.LoginDTO;
import com.lansator.queopPro.dto.UsuarioDTO;

public class UsuarioDBO {

    /**
     * Returns null when no row matches or the database is unavailable. Otherwise it fills a
     * UsuarioDTO from the first match, reading columns by position in the order of the columns
     * array.
     */
    public static UsuarioDTO LoginDBO(LoginDTO usuario, Context c) {
        SQLiteDatabase db = Conexion.getInstance(c).getWritableDatabase();

        UsuarioDTO u = null;
        if (db != null) {
            String columns[] = { "idUsuario", "idInstancia", "sucursal", "tipoListado", "idSucursal", "idioma" };
            Cursor cur = db.query("usuario", columns,
                    "user = ? AND pass = ?",
                    new String[] { String.valueOf(usuario.getUser()), String.valueOf(usuario.getPass()) },
                    null, null,
                    null, "0,1");

            if (cur.moveToFirst()) {
                u = new UsuarioDTO();
                u.setIdUsuario(cur.getInt(0));
                u.setIdInstancia(cur.getInt(1));
                u.setSucursal(cur.getString(2));
                u.setTipoListado(cur.getInt(3));
                u.setIdSucursal(cur.getInt(4));
                u.setIdioma(cur.getInt(5));
            }
            cur.close();
        }

        return u;
    }

    /**
     * Works as an upsert keyed by credentials. If no row has this user and pass, a new row is
     * inserted and its id returned. Otherwise the existing idUsuario is kept and every other
     * column is overwritten. Returns 0 when the database is unavailable.
     */
    public static int guardarUsuario(LoginDTO login, UsuarioDTO usuario,
                                     Context c) {
        SQLiteDatabase db = Conexion.getInstance(c).getWritableDatabase();

        int id = 0;
        if (db != null) {
            String columns[] = { "DISTINCT(idUsuario)" };
            Cursor cur = db.query("usuario", columns,
                    "user = ? AND pass = ?",
                    new String[] { String.valueOf(login.getUser()), String.valueOf(login.getPass()) }, null,
                    null, null, "0,1");

            if (!cur.moveToFirst()) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("user", login.getUser());
                initialValues.put("pass", login.getPass());
                initialValues.put("idInstancia", usuario.getIdInstancia());
                initialValues.put("sucursal", usuario.getSucursal());
                initialValues.put("tipoListado", usuario.getTipoListado());
                initialValues.put("idSucursal", usuario.getIdSucursal());
                initialValues.put("idioma", usuario.getIdioma());

                // insert gives back the new rowid as a long, or -1 if the insert fails, and that
                // value is what the caller then receives.
                id = (int) db.insert("usuario", null, initialValues);
            }
            else {
                // The cursor is still on the first row here, so column 0 is the matched idUsuario
                // that keys the update below.
                id = cur.getInt(0);

                ContentValues initialValues = new ContentValues();
                initialValues.put("user", login.getUser());
                initialValues.put("pass", login.getPass());
                initialValues.put("idInstancia", usuario.getIdInstancia());
                initialValues.put("sucursal", usuario.getSucursal());
                initialValues.put("tipoListado", usuario.getTipoListado());
                initialValues.put("idSucursal", usuario.getIdSucursal());
                initialValues.put("idioma", usuario.getIdioma());

                db.update("usuario", initialValues, "idUsuario = " + id, null);
            }

            cur.close();
        }

        return id;
    }

    /**
     * Returns an empty array rather than null when the table has no users; otherwise there is one
     * entry per distinct user name.
     */
    public static String[] getListadoNombreUser(Context c) {
        String[] listadoUser = {};

        SQLiteDatabase db = Conexion.getInstance(c).getWritableDatabase();
        if (db != null) {
            String columns[] = { "DISTINCT(`user`)" };
            Cursor cur = db.query("usuario", columns,null, null, null, null, null);

            if (cur.moveToFirst()) {
                // Sized from getCount so that each distinct name gets exactly one slot, filled in
                // cursor order.
                listadoUser = new String[cur.getCount()];
                int i = 0;
                do {
                    String nombre = cur.getString(0);
                    listadoUser[i] = nombre;
                    i++;

                } while (cur.moveToNext());
            }
            cur.close();
        }

        return listadoUser;
    }

    public static void borrarUsuarioByLogin(LoginDTO l, Context c) {

        SQLiteDatabase db = Conexion.getInstance(c)
                .getWritableDatabase();
        if (db != null) {
            // The row is looked up before the delete because its idUsuario is needed for the call
            // to EncuestaDBO afterwards, and the row is gone once deleted. If nothing matches,
            // nothing is deleted.
            UsuarioDTO u = LoginDBO(l, c);
            if (u != null) {
                db.delete("usuario", "user = ? AND pass = ?",
                        new String[] { String.valueOf(l.getUser()), String.valueOf(l.getPass()) });
                EncuestaDBO.borrarEncuestasByIdUsuario(u.getIdUsuario(), c);
            }
        }
    }
}
