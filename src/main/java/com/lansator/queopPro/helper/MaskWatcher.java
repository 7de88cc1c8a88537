package com.lansator.queopPro.helper;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

public class MaskWatcher extends Activity implements TextWatcher {
    private boolean isRunning = false;
    private boolean isDeleting = false;

    // Patrón con el cual se aplicará la máscara; '#' marca las posiciones
    // de los caracteres ingresados. Ejemplo : ('#### #### #### ####')
    private final String mask;

    public MaskWatcher(String mask) {
        this.mask = mask;
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        isDeleting = count > after;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Salir de métodos con recursividad o al borrar.
        if (isRunning || isDeleting) {
            return;
        }
        // Iniciar indicador booleano.
        isRunning = true;

        // Determinar el tamaño del texto del campo hookeado.
        int editableLength = s.length();

        // Verificar que el tamaño del texto sea menor al tamaño de la máscara.
        if (editableLength < mask.length()) {

            // Cuando el siguiente valor (char) de la máscara es diferente al caracter '#',

            if (mask.charAt(editableLength) != '#') {
                // Colocar valor (char) de la máscara en campo hookeado.
                s.append(mask.charAt(editableLength));
            }
            // Cuando el valor anterior de la máscara es un separador y no '#'.
            else if (editableLength > 0 && mask.charAt(editableLength - 1) != '#') {
                // Ubicar máscara en campo hookeado.
                s.insert(editableLength - 1, mask.substring(editableLength - 1, editableLength));
            }
        }
        // Liberar el indicador de ejecución.
        isRunning = false;
    }
}
