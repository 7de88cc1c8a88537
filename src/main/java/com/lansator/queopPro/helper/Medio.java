package com.lansator.queopPro.helper;

import android.content.Context;

import com.lansator.queopPro.Constantes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Medio {

    /**
     * The device identifier kept in the internal file Constantes.fileIdentificador, trimmed; ""
     * when there is none.
     */
    public static String getMedio(Context context) {
        StringBuilder texto = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(context.getFilesDir(), Constantes.fileIdentificador)))) {
            String linea;
            while ((linea = reader.readLine()) != null) {
                texto.append(linea).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return texto.toString().trim();
    }
}
