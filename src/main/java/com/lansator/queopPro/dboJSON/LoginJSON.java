package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dboJSON.exception.LoginJSONException;
import com.lansator.queopPro.dto.LoginDTO;
import com.lansator.queopPro.dto.ProtectorPantallaDTO;
import com.lansator.queopPro.dto.UsuarioDTO;
import com.google.gson.Gson;

import org.json.JSONObject;

public class LoginJSON {
    /**
     * Logs in at the service, which keeps the login in the cookies that JSONClient stores. It
     * returns the user as the service knows it, and keeps the screensaver settings it gives in
     * the session. A refused login throws with loginNeg1.
     */
    public static UsuarioDTO login(LoginDTO login, Context c) throws LoginJSONException {
        JSONObject json;
        try {
            json = LlamadaServicioJSON.leer("login", login, c);
        }
        catch (Exception e) {
            throw new LoginJSONException(e.getMessage());
        }
        JSONObject content = json.optJSONObject("content");
        if (json.optInt("code", -1) != 0 || content == null || content.optJSONObject("usuario") == null) {
            throw new LoginJSONException(c.getString(R.string.loginNeg1));
        }
        Gson gson = new Gson();
        if (content.optJSONObject("protectorPantalla") != null) {
            Session session = (Session) c.getApplicationContext();
            session.setProtectorPantalla(gson.fromJson(content.optJSONObject("protectorPantalla").toString(), ProtectorPantallaDTO.class));
        }
        return gson.fromJson(content.optJSONObject("usuario").toString(), UsuarioDTO.class);
    }
}
