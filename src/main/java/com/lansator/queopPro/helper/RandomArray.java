package com.lansator.queopPro.helper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Obtiene un array con los números de 0 a tamanio - 1 en orden aleatorio
 */

public class RandomArray {

    public static ArrayList<Integer> getRandomInteger(int tamanio) {

        ArrayList<Integer> array = new ArrayList<Integer>();

        for (int i = 0; i < tamanio; i++) {
            array.add(i);
        }

        Collections.shuffle(array);
        return array;
    }
}
