package com.lansator.queopPro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.controller.LoginController;
import com.lansator.queopPro.dbo.UsuarioDBO;
import com.lansator.queopPro.dboJSON.IdentificadorJSON;
import com.lansator.queopPro.dboJSON.LoginJSON;
import com.lansator.queopPro.dboJSON.exception.IdentificadorJSONException;
import com.lansator.queopPro.dboJSON.exception.LoginJSONException;
import com.lansator.queopPro.dto.LoginDTO;
import com.lansator.queopPro.dto.UsuarioDTO;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Launcher. Logs a user in at the service, or from the local user table when the service can't
 * be reached, and opens the survey list (tipoListado 0) or the survey board (any other value).
 * The last login is saved, and the next start logs in with it by itself unless the intent asks
 * for a change of session.
 */
public class Login extends AppCompatActivity {

    private AutoCompleteTextView userTxt;
    private EditText passTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        userTxt = findViewById(R.id.loginUserTxt);
        passTxt = findViewById(R.id.loginPassTxt);
        userTxt.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                UsuarioDBO.getListadoNombreUser(this)));

        Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String user = userTxt.getText().toString().trim();
                String pass = passTxt.getText().toString();
                if (user.equals("") || pass.trim().equals("")) {
                    Toast.makeText(Login.this, R.string.loginCamposVacios, Toast.LENGTH_LONG).show();
                    return;
                }
                LoginDTO login = new LoginDTO();
                login.setUser(user);
                login.setPass(pass);
                new LoginAsyncTask(login, false).execute();
            }
        });

        if (!getIntent().getBooleanExtra("isChangeSession", false)) {
            LoginDTO guardado = cargaLoginGuardado();
            if (guardado != null) {
                new LoginAsyncTask(guardado, true).execute();
            }
        }
    }

    /**
     * The login saved by LoginController.guardarDatosLogin, or null when there is none.
     */
    private LoginDTO cargaLoginGuardado() {
        File file = new File(getFilesDir(), Constantes.fileLoginTemp);
        if (!file.exists()) {
            return null;
        }
        try (FileReader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, LoginDTO.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The service gives the device its identifier once, after a login (the call needs the login's
     * session). It is kept in Constantes.fileIdentificador, which the other screens read.
     */
    private static void guardaIdentificador(Context c) {
        File file = new File(c.getFilesDir(), Constantes.fileIdentificador);
        if (file.exists()) {
            return;
        }
        try {
            String deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            String identificador = IdentificadorJSON.getNewIdentificador(c, deviceId);
            FileWriter writer = new FileWriter(file);
            writer.write(identificador);
            writer.close();
        } catch (IdentificadorJSONException | IOException e) {
            Log.e("LOGIN", "No se obtuvo el identificador: " + e.getMessage());
        }
    }

    private void entrar(LoginDTO login, UsuarioDTO usuario, boolean isAuto) {
        Session sesion = (Session) getApplicationContext();
        sesion.setUsuario(usuario);
        sesion.setLogin(login);
        LoginController.guardarDatosLogin(this);

        Intent intent;
        if (usuario.getTipoListado() == 0) {
            intent = new Intent(this, ListaEncuesta.class);
        } else {
            intent = new Intent(this, SeleccionarEncuesta.class);
            intent.putExtra("isAuto", isAuto);
            intent.putExtra("forceOnlineRefresh", true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Logs in at the service. A login the service refuses also removes that user from the local
     * table; any other failure (no network, no server) logs in from the local table instead.
     */
    class LoginAsyncTask extends AsyncTask<Void, Void, UsuarioDTO> {

        private LoginDTO login;
        private boolean isAuto;
        private String error;

        LoginAsyncTask(LoginDTO login, boolean isAuto) {
            this.login = login;
            this.isAuto = isAuto;
        }

        @Override
        protected UsuarioDTO doInBackground(Void... voids) {
            Context c = getApplicationContext();
            try {
                UsuarioDTO usuario = LoginJSON.login(login, c);
                // The local id replaces the service's, since the local tables refer to it.
                usuario.setIdUsuario(UsuarioDBO.guardarUsuario(login, usuario, c));
                guardaIdentificador(c);
                return usuario;
            } catch (LoginJSONException e) {
                error = e.getMessage();
                if (c.getString(R.string.loginNeg1).equals(error)) {
                    UsuarioDBO.borrarUsuarioByLogin(login, c);
                    return null;
                }
                return UsuarioDBO.LoginDBO(login, c);
            }
        }

        @Override
        protected void onPostExecute(UsuarioDTO usuario) {
            if (usuario != null) {
                entrar(login, usuario, isAuto);
            } else {
                Toast.makeText(Login.this, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
