/*
 * Asks the web service for a new identifier through "getNewIdentificador", sending the device id
 * serialized by Gson. A reply with code 0 yields its "content" string. Every other outcome,
 * whether a transport failure, an unreadable reply or a non-zero code, is thrown as
 * IdentificadorJSONException.
 */
package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.dboJSON.exception.IdentificadorJSONException;
import com.lansator.queopPro.json.JSONClient;
import com.lansator.queopPro.json.exception.JSONClientException;
import com.lansator.queopPro.json.exception.JSONNoInternetException;
import com.lansator.queopPro.json.exception.JSONNoRouteToHostException;
import com.lansator.queopPro.json.exception.JSONNotFoundException;
import com.lansator.queopPro.json.exception.JSONTimeoutException;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentificadorJSON {
    public static String getNewIdentificador(Context c, String deviceId) throws IdentificadorJSONException {

        JSONClient cl = new JSONClient();

        try {
            Gson gson = new Gson();
            // Gson writes the id as a quoted JSON string, and a null id as the literal null.
            String json = gson.toJson(deviceId);
            String resp = "";
            try {
                resp = cl.readJSON(Constantes.urlWSDLJSON, "getNewIdentificador", json, c);
            }
            catch (JSONNoRouteToHostException e) {
                // Transport failures map to localized messages. Missing host, not found and
                // timeout share the no-route text, while lack of connectivity gets its own.
                throw new IdentificadorJSONException(c.getString(R.string.noRouteToHost));
            }
            catch (JSONNoInternetException e) {
                throw new IdentificadorJSONException(c.getString(R.string.noInternet));
            }
            catch (JSONNotFoundException e) {
                throw new IdentificadorJSONException(c.getString(R.string.noRouteToHost));
            }
            catch (JSONTimeoutException e) {
                throw new IdentificadorJSONException(c.getString(R.string.noRouteToHost));
            }

            // Se procesa la respuesta
            JSONObject jsonObj = new JSONObject(resp);

            // A missing or non-integer "code" throws JSONException, which ends in the no-internet
            // message below.
            int code = jsonObj.getInt("code");
            switch (code) {
                case 0:
                    return jsonObj.getString("content");
                default:
                    // Unlike the other failures, this message is fixed text with the code
                    // appended: a reply code of 3 gives "Error en el servidor. Código: 3". It
                    // escapes the outer try, because only JSONException and JSONClientException
                    // are caught there.
                    throw new IdentificadorJSONException("Error en el servidor. Código: " + code);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new IdentificadorJSONException(c.getString(R.string.noInternet));
        }
        catch (JSONClientException e) {
            // JSONClientException is not among the inner catches, so it lands here and shares the
            // no-internet message.
            e.printStackTrace();
            throw new IdentificadorJSONException(c.getString(R.string.noInternet));
        }
    }
}
