/*
 * Sends an AlarmaDTO to the web service: it is serialized with Gson, posted as the "alarma"
 * operation, and the reply's code is then checked. Every failure, whether transport, parsing or a
 * rejected reply, reaches the caller as a LoginJSONException whose message is a localized string
 * from resources.
 */
package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.dboJSON.exception.LoginJSONException;
import com.lansator.queopPro.dto.AlarmaDTO;
import com.lansator.queopPro.json.JSONClient;
import com.lansator.queopPro.json.exception.JSONClientException;
import com.lansator.queopPro.json.exception.JSONNoInternetException;
import com.lansator.queopPro.json.exception.JSONNoRouteToHostException;
import com.lansator.queopPro.json.exception.JSONNotFoundException;
import com.lansator.queopPro.json.exception.JSONTimeoutException;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmaEncuestaJSON {
    public static void alarmaEncuesta(AlarmaDTO a, Context c)
            throws LoginJSONException {

        JSONClient cl = new JSONClient();
        String resp = "";
        try {
            Gson gson = new Gson();
            String json = gson.toJson(a);

            resp = cl.readJSON(Constantes.urlWSDLJSON, "alarma", json, c);

        }
        catch (JSONClientException e) {
            e.printStackTrace();
            // Client errors get the same no-route message as an unreachable host rather than a
            // text of their own.
            throw new LoginJSONException(c.getString(R.string.noRouteToHost));
        }
        catch (JSONNoRouteToHostException e) {
            throw new LoginJSONException(c.getString(R.string.noRouteToHost));
        }
        catch (JSONNoInternetException e) {
            throw new LoginJSONException(c.getString(R.string.noInternet));
        }
        catch (JSONNotFoundException e1) {
            throw new LoginJSONException(c.getString(R.string.noRouteToHost));
        }
        catch (JSONTimeoutException e1) {
            throw new LoginJSONException(c.getString(R.string.noRouteToHost));
        }

        // Si hay respuesta, se procesa
        try {
            System.out.println(resp);
            // A reply that is not JSON, or that has no integer "code" field, throws JSONException
            // and is reported with the no-internet message below.
            JSONObject json = new JSONObject(resp);
            int code = json.getInt("code");
            // Only a code of -1 raises the loginNeg1 error. Any other value, including other
            // negative codes, returns normally.
            if (code < 0 && code == -1) {
                throw new LoginJSONException(c.getString(R.string.loginNeg1));
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new LoginJSONException(c.getString(R.string.noInternet));
        }
    }
}
