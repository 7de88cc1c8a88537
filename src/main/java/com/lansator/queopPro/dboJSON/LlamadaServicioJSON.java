package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.json.JSONClient;
import com.lansator.queopPro.json.exception.JSONClientException;
import com.lansator.queopPro.json.exception.JSONNoInternetException;
import com.lansator.queopPro.json.exception.JSONNoRouteToHostException;
import com.lansator.queopPro.json.exception.JSONNotFoundException;
import com.lansator.queopPro.json.exception.JSONTimeoutException;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call to one method of the service, shared by KeepAliveJSON, ListaEncuestasJSON, LoginJSON,
 * ResubirJSON and SubeRespuestaJSON: the request is the Gson JSON of one object, the answer
 * {"code":N,"content":...}. A failure throws an Exception whose message is the text to show the
 * user.
 */
class LlamadaServicioJSON {

    static JSONObject leer(String metodo, Object peticion, Context c) throws Exception {
        String resp;
        try {
            resp = new JSONClient().readJSON(Constantes.urlWSDLJSON, metodo, new Gson().toJson(peticion), c);
        }
        catch (JSONNoInternetException | JSONClientException e) {
            throw new Exception(c.getString(R.string.noInternet));
        }
        catch (JSONNoRouteToHostException | JSONNotFoundException | JSONTimeoutException e) {
            throw new Exception(c.getString(R.string.noRouteToHost));
        }
        try {
            return new JSONObject(resp);
        }
        catch (JSONException e) {
            throw new Exception(c.getString(R.string.noInternet));
        }
    }

    /**
     * Returns the content of the answer, or null when it has none. When the service has lost the
     * login (-4), it logs in again with the session's login and calls once more.
     */
    static Object llamar(String metodo, Object peticion, Context c) throws Exception {
        JSONObject json = leer(metodo, peticion, c);
        int code = json.optInt("code", -1);
        if (code == -4) {
            Session session = (Session) c.getApplicationContext();
            if (session.getLogin() == null) {
                throw new Exception(c.getString(R.string.loginNeg1));
            }
            LoginJSON.login(session.getLogin(), c);
            json = leer(metodo, peticion, c);
            code = json.optInt("code", -1);
        }
        if (code == -1) {
            throw new Exception(c.getString(R.string.loginNeg1));
        }
        if (code != 0) {
            throw new Exception("Error en el servidor. Código: " + code);
        }
        return json.opt("content");
    }
}
