/*
 * Runs one shell command through Shell.SU on its own thread and prints any exception instead of
 * throwing it.
 */
package com.lansator.queopPro.helper;

import com.lansator.queopPro.helper.libsuperuser.Shell;

public class ScreenHelperThread extends Thread {

    private String comando;

    public ScreenHelperThread(String comando) {
        this.comando = comando;
    }

    public void run() {

        try {
            Shell.SU.run(comando);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
