package com.lansator.queopPro.helper.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the copy of a third-party root-shell library that the app carried in this package;
 * it has only what the app calls, written from its callers.
 */
public class Shell {

    public static class SU {

        /**
         * Runs the command through su and returns the lines it printed, or null when there is no
         * su to run it.
         */
        public static List<String> run(String comando) {
            try {
                Process proceso = Runtime.getRuntime().exec("su");
                OutputStreamWriter entrada = new OutputStreamWriter(proceso.getOutputStream());
                entrada.write(comando + "\nexit\n");
                entrada.close();
                List<String> salida = new ArrayList<>();
                BufferedReader lector = new BufferedReader(new InputStreamReader(proceso.getInputStream()));
                String linea;
                while ((linea = lector.readLine()) != null) {
                    salida.add(linea);
                }
                proceso.waitFor();
                return salida;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
