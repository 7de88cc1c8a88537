package com.lansator.queopPro.helper;

/**
 * Checks and clean-ups of the texts that the database and the open questions hold.
 */
public class ValidadorUtil {

    /**
     * The text without surrounding spaces; null stays null.
     */
    public static String limpiarCadena(String cadena) {
        return cadena == null ? null : cadena.trim();
    }

    public static String nullToEmpty(String cadena) {
        return cadena == null ? "" : cadena;
    }

    /**
     * The check digit of a Chilean RUT, computed (modulo 11) from all but the last character of
     * the given RUT, which is the typed check digit: "123456785" gives "5".
     */
    public static String getDvRut(String rut) {
        String cuerpo = rut.replace(".", "").replace("-", "");
        cuerpo = cuerpo.substring(0, cuerpo.length() - 1);
        int suma = 0;
        int factor = 2;
        for (int i = cuerpo.length() - 1; i >= 0; i--) {
            suma += Character.getNumericValue(cuerpo.charAt(i)) * factor;
            factor = factor == 7 ? 2 : factor + 1;
        }
        int dv = 11 - (suma % 11);
        return dv == 11 ? "0" : dv == 10 ? "K" : String.valueOf(dv);
    }

    /**
     * Whether the RUT, with or without dots and dash, has a numeric body and the right check digit.
     */
    public static boolean validarRut(String rut) {
        String limpio = rut.trim().toUpperCase().replace(".", "").replace("-", "");
        if (limpio.length() < 2 || !limpio.substring(0, limpio.length() - 1).matches("[0-9]+")) {
            return false;
        }
        return getDvRut(limpio).equals(limpio.substring(limpio.length() - 1));
    }
}
