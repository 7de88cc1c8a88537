/*
 * Talks to the web service through JSONClient, always at Constantes.urlWSDLJSON, with an operation
 * name and a Gson-serialized argument. The three fetch methods share one pattern. Transport
 * exceptions become EncuestaJSONException with a localized message, and the reply's "code" decides
 * what follows. Code 0 parses "content" into a DTO. Code -4 replays the login stored in the
 * Session application object through LoginJSON.login and retries the same call.
 * checkConfiguracionEncuesta instead compares a local EncuestaDTO with the server's description of
 * it, using genFirmaPreguntas to hash the question texts.
 */
package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dboJSON.exception.EncuestaJSONException;
import com.lansator.queopPro.dboJSON.exception.LoginJSONException;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.GetTipoEncuestaById;
import com.lansator.queopPro.dto.PreguntaEncuestaDTO;
import com.lansator.queopPro.dto.VersionEncuestaDTO;
import com.lansator.queopPro.json.JSONClient;
import com.lansator.queopPro.json.exception.JSONClientException;
import com.lansator.queopPro.json.exception.JSONNoInternetException;
import com.lansator.queopPro.json.exception.JSONNoRouteToHostException;
import com.lansator.queopPro.json.exception.JSONNotFoundException;
import com.lansator.queopPro.json.exception.JSONTimeoutException;
import com.google.gson.Gson;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class EncuestaJSON {

    /**
     * Builds a fingerprint of the questions. It sorts them by id, joins each question text
     * followed by "_", and returns the MD5 of that string as lowercase hex: 32 characters for the
     * 16 digest bytes. Returns an empty string if hashing throws.
     */
    private static String genFirmaPreguntas (PreguntaEncuestaDTO[] preguntas) {
        String firma = "";

        // Ordenar preguntas por id
        for (int i=0;i<preguntas.length-1;i++) {
            for (int j=i+1;j<preguntas.length;j++) {
                if (preguntas[i].getIdPregunta() > preguntas[j].getIdPregunta()) {
                    PreguntaEncuestaDTO aux = preguntas[i];
                    preguntas[i] = preguntas[j];
                    preguntas[j] = aux;
                }
            }
        }

        String cadena = "";
        for (int i=0;i<preguntas.length;i++) {
            // Ordering by id first makes the string, and so the hash, independent of the order the
            // questions arrived in. For example, texts "A" and "B" give "A_B_".
            cadena += preguntas[i].getPregunta() + "_";
        }
        System.out.println(cadena);
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash equals the server's
            // hashTexto only when both sides encode the text the same way.
            md.update(cadena.getBytes());

            byte byteData[] = md.digest();

            //convertir el array de bytes a formato hexadecimal
            StringBuilder sb = new StringBuilder();
            for (byte b : byteData) {
                // Masking with 0xFF turns the signed byte into 0..255 before formatting, so -1
                // becomes "ff" rather than a negative value. The padding loop then turns 10,
                // formatted as "a", into "0a".
                String h = Integer.toHexString(b & 0xFF);
                while (h.length() < 2)
                    h = "0" + h;
                sb.append(h);
            }

            firma = sb.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return firma;
    }

    /**
     * Returns true when the local encuesta counts as changed. It returns false only when
     * tipoEncuesta, hashTexto, nPreguntas and version all match the reply, plus cambioSesionApp
     * when the reply carries it. A null encuesta returns true without any request.
     */
    public static boolean checkConfiguracionEncuesta(EncuestaDTO encuesta, int idInstancia, Context c)
            throws EncuestaJSONException {

        // Starting at true means a RuntimeException before the first comparison also reports a
        // change. An exception caught later returns whatever the comparisons had set so far.
        boolean cambio = true;

        if (encuesta != null) {
            //flujo de respuesta
            JSONObject json;

            //el objeto que se mandará para la solicitud
            GetTipoEncuestaById g = new GetTipoEncuestaById();
            g.setId_encuesta(encuesta.getIdEncuesta());
            g.setId_instancia(idInstancia);

            //el objeto que realizara la llamada al WS
            JSONClient client = new JSONClient();

            //x serializar datos
            Gson gson = new Gson();

            //la url a la que se le pegara
            String url = Constantes.urlWSDLJSON;

            String json2 = gson.toJson(g);

            try {
                String resp = "";

                try {
                    // Se pide respuesta
                    resp = client.readJSON(url, "getTipoEncuestaById", json2, c);
                }
                catch (JSONNoRouteToHostException e) {
                    throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
                }
                catch (JSONNoInternetException e) {
                    throw new EncuestaJSONException(c.getString(R.string.noInternet));
                }
                catch (JSONNotFoundException e) {
                    throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
                }
                catch (JSONTimeoutException e) {
                    throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
                }

                // Se procesa la respuesta
                json = new JSONObject(resp);

                // Each later check can keep cambio false only if it is already false, so the
                // result is the AND of all comparisons and one mismatch cannot be undone. For
                // example, equal tipo and hash but 5 local questions against nPreguntas 6 gives
                // true even with equal versions.
                if (encuesta.getTipoEncuesta() == json.getInt("tipoEncuesta")) {
                    cambio = false;
                }

                // This call also reorders the encuesta's question array by id, since
                // genFirmaPreguntas sorts in place.
                String firma = genFirmaPreguntas(encuesta.getPreguntasEncuesta());
                if (!cambio && firma.contentEquals(json.getString("hashTexto"))) {
                    cambio = false;
                }
                else {
                    cambio = true;
                }

                if (!cambio
                        && encuesta.getPreguntasEncuesta().length == json
                        .getInt("nPreguntas")) {
                    cambio = false;
                }
                else {
                    cambio = true;
                }

                if (!cambio && encuesta.getVersion() == json.getInt("version")) {
                    cambio = false;
                }
                else {
                    cambio = true;
                }

                try {
                    // cambioSesionApp is optional in the reply. When it is absent, the result
                    // rests on the four earlier checks. A failure reading it is printed and leaves
                    // cambio as it was.
                    if (json.has("cambioSesionApp")) {
                        if (!cambio && encuesta.getCambioSesionApp() == json
                                .getInt("cambioSesionApp")) {
                            cambio = false;
                        }
                        else {
                            cambio = true;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply or a missing field is reported with the no-internet message,
                // the same as a client error.
                throw new EncuestaJSONException(c.getString(R.string.noInternet));
            }
            catch (JSONClientException e) {
                e.printStackTrace();
                throw new EncuestaJSONException(c.getString(R.string.noInternet));
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return cambio;
    }

    /**
     * Fetches a full EncuestaDTO through "getEncuesta". The caller receives a new empty
     * EncuestaDTO if a RuntimeException is caught before parsing succeeds, since that handler only
     * prints.
     */
    public static EncuestaDTO getEncuesta(String hashEncuesta, Context c)
            throws EncuestaJSONException {
        EncuestaDTO encuesta = new EncuestaDTO();
        JSONObject json; //para parsear la respuesta

        //el objeto que realizara la llamada al WS
        JSONClient client = new JSONClient();

        //x serializar datos
        Gson gson = new Gson();

        //la url a la que se le pegara
        String url = Constantes.urlWSDLJSON;
        // Gson serializes the hash as a quoted, escaped JSON string literal.
        String json2 = gson.toJson(hashEncuesta);

        try {

            String resp = "";

            try {
                // Se pide respuesta
                resp = client.readJSON(url, "getEncuesta", json2, c);
            }
            catch (JSONNoRouteToHostException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }
            catch (JSONNoInternetException e) {
                throw new EncuestaJSONException(c.getString(R.string.noInternet));
            }
            catch (JSONNotFoundException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }
            catch (JSONTimeoutException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }

            // Se procesa la respuesta
            json = new JSONObject(resp);

            int code = json.getInt("code");
            switch(code) {
                // On -4 with a stored login, the session logs in again and the retried call's
                // result is returned at once. If no login is stored, or the login fails,
                // processing continues after the switch.
                case -4:
                    // El login ya no existe en la base de datos, se hará el login automatico de nuevo
                    Session sessionLansatorDemo = (Session) c.getApplicationContext();
                    // En caso de que exista todavia un login en la sesion
                    if (sessionLansatorDemo.getLogin() != null) {
                        try {
                            LoginJSON.login(sessionLansatorDemo.getLogin(), c);
                            return getEncuesta(hashEncuesta, c);
                        }
                        catch (LoginJSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 0:
                    encuesta = gson.fromJson(json.getJSONObject("content").toString(), EncuestaDTO.class);
                    break;
            }
            String[] split = json.getJSONObject("content").toString().split(",");
            for (int i=0;i<split.length;i++) {

            }
            encuesta = gson.fromJson(json.getJSONObject("content").toString(), EncuestaDTO.class);
        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new EncuestaJSONException(c.getString(R.string.noInternet));
        }
        catch (JSONClientException e) {
            e.printStackTrace();
            throw new EncuestaJSONException(c.getString(R.string.noInternet));
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }

        return encuesta;
    }

    /**
     * Same exchange as getEncuesta, but sending the numeric id to "getEncuestaById". The caller
     * gets an empty EncuestaDTO rather than an error when the code is neither 0 nor -4, or when
     * the re-login cannot be done.
     */
    public static EncuestaDTO getEncuestaById(int idEncuesta, Context c)
            throws EncuestaJSONException {
        EncuestaDTO encuesta = new EncuestaDTO();
        JSONObject json; //para parsear la respuesta

        //el objeto que realizara la llamada al WS
        JSONClient client = new JSONClient();

        //x serializar datos
        Gson gson = new Gson();

        //la url a la que se le pegara
        String url = Constantes.urlWSDLJSON;
        // An int serializes as a bare JSON number, so 12 is sent as 12.
        String json2 = gson.toJson(idEncuesta);

        try {
            // Se pide respuesta
            String resp = "";
            try {
                resp = client.readJSON(url, "getEncuestaById", json2, c);
            }
            catch (JSONNoRouteToHostException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }
            catch (JSONNoInternetException e) {
                throw new EncuestaJSONException(c.getString(R.string.noInternet));
            }
            catch (JSONNotFoundException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }
            catch (JSONTimeoutException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }

            // Se procesa la respuesta
            json = new JSONObject(resp);

            int code = json.getInt("code");
            switch(code) {
                case -4:
                    // El login ya no existe en la base de datos, se hará el login automatico de nuevo
                    Session sessionLansatorDemo = (Session) c.getApplicationContext();
                    // En caso de que exista todavia un login en la sesion
                    if (sessionLansatorDemo.getLogin() != null) {
                        try {
                            LoginJSON.login(sessionLansatorDemo.getLogin(), c);
                            // The retried result replaces the empty DTO. The retry repeats as long
                            // as the server keeps answering -4 after each successful re-login.
                            encuesta = getEncuestaById(idEncuesta, c);
                        }
                        catch (LoginJSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 0:
                    encuesta = gson.fromJson(json.getJSONObject("content").toString(), EncuestaDTO.class);
                    break;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new EncuestaJSONException(c.getString(R.string.noInternet));
        }
        catch (JSONClientException e) {
            e.printStackTrace();
            throw new EncuestaJSONException(c.getString(R.string.noInternet));
        }

        return encuesta;
    }

    /**
     * Fetches version information through "getVersionEncuestaById", with reply handling that
     * matches getEncuestaById. An empty VersionEncuestaDTO is returned for codes other than 0 and
     * -4, and when the re-login cannot be done.
     */
    public static VersionEncuestaDTO getVersionEncuestaById(int idEncuesta,
                                                            Context c) throws EncuestaJSONException {
        VersionEncuestaDTO encuesta = new VersionEncuestaDTO();

        JSONObject json; //para parsear la respuesta

        //el objeto que realizara la llamada al WS
        JSONClient client = new JSONClient();

        //x serializar datos
        Gson gson = new Gson();

        //la url a la que se le pegara
        String url = Constantes.urlWSDLJSON;
        String json2 = gson.toJson(idEncuesta);

        try {
            // Se pide respuesta
            String resp = "";
            try {
                resp = client.readJSON(url, "getVersionEncuestaById", json2, c);
            }
            catch (JSONNoRouteToHostException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }
            catch (JSONNoInternetException e) {
                throw new EncuestaJSONException(c.getString(R.string.noInternet));
            }
            catch (JSONNotFoundException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }
            catch (JSONTimeoutException e) {
                throw new EncuestaJSONException(c.getString(R.string.noRouteToHost));
            }

            // Se procesa la respuesta
            System.out.println(resp);
            json = new JSONObject(resp);

            int code = json.getInt("code");
            switch(code) {
                case -4:
                    // El login ya no existe en la base de datos, se hará el login automatico de nuevo
                    Session sessionLansatorDemo = (Session) c.getApplicationContext();
                    // En caso de que exista todavia un login en la sesion
                    if (sessionLansatorDemo.getLogin() != null) {
                        try {
                            LoginJSON.login(sessionLansatorDemo.getLogin(), c);
                            encuesta = getVersionEncuestaById(idEncuesta, c);
                        }
                        catch (LoginJSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 0:
                    encuesta = gson.fromJson(json.getJSONObject("content").toString(), VersionEncuestaDTO.class);
                    break;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new EncuestaJSONException(c.getString(R.string.noInternet));
        }
        catch (JSONClientException e) {
            e.printStackTrace();
            throw new EncuestaJSONException(c.getString(R.string.noInternet));
        }
        catch (EncuestaJSONException e) {
            // The EncuestaJSONException chosen by the transport mapping above is rethrown
            // unchanged, so the caller sees that localized message.
            throw e;
        }

        return encuesta;
    }
}
