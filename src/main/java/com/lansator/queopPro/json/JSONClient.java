/*
 * Sends a POST request with an optional JSON body to a web service under a base URL and returns
 * the response body as one trimmed string. readJSON first checks for a connected network, then
 * builds a Cookie header from cookies held in the application Session, writes the body and reads
 * the status and response. Cookies captured by the default CookieManager go back into the Session
 * for later calls. Above KitKat it uses the platform HTTPS stack; on older releases it installs
 * Conscrypt and sets a TLSSocketFactory on the connection. Failures map to the package's exception
 * types.
 */
package com.lansator.queopPro.json;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.helper.TLSSocketFactory;
import com.lansator.queopPro.json.exception.JSONClientException;
import com.lansator.queopPro.json.exception.JSONNoInternetException;
import com.lansator.queopPro.json.exception.JSONNoRouteToHostException;
import com.lansator.queopPro.json.exception.JSONNotFoundException;
import com.lansator.queopPro.json.exception.JSONTimeoutException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.conscrypt.Conscrypt;

public class JSONClient {
	/**
	 * Precondition: applicationContext.getApplicationContext() must be a Session, or the cast
	 * throws ClassCastException. Throws JSONNoInternetException with no connected network,
	 * JSONTimeoutException on a connect or read timeout, JSONNoRouteToHostException on other
	 * request failures, and JSONNotFoundException for any status other than 200.
	 */
	public String readJSON(String base_url, String url, String jsonOut, Context applicationContext)
            throws JSONClientException, JSONNoRouteToHostException,
            JSONNoInternetException, JSONNotFoundException, JSONTimeoutException {
        Integer APISDK = Build.VERSION.SDK_INT;
        Log.w("VERSION API", APISDK + "");
        Log.w("WEBSERVICE", "Comienza llamado JSON");
        StringBuilder sb = new StringBuilder();
        String webServiceName = url;
        Session session = (Session) applicationContext.getApplicationContext();
        // A fresh CookieManager becomes the process-wide default handler on every call, so its
        // store starts empty and afterwards holds only cookies set by this response.
        final CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        // An empty list keeps the size() calls and header loops valid when the session holds no
        // cookies.
        List<HttpCookie> cookies = new ArrayList<HttpCookie>(0);
        if (session.getCookies() != null) {
            cookies = session.getCookies();
        }
        Log.w("Globales cookies", "Cookies: " + cookies.size());
        // Starts at 404 so that, if no request completes (pre-KitKat setup failure), the final
        // check still throws JSONNotFoundException reporting 404.
        int statusCode = HttpURLConnection.HTTP_NOT_FOUND;
        Log.w("WEBSERVICE", "Llamando a CONNECTIVITY_SERVICE");
        ConnectivityManager cm = (ConnectivityManager) applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.w("WEBSERVICE", "CONNECTIVITY SERVICE listo llamando getActiveNetworkInfo");
        boolean estaConectado = false;
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected().
        NetworkInfo ni = cm.getActiveNetworkInfo();
        Log.w("WEBSERVICE", "getActiveNetworkInfo listo");
        if (ni != null && ni.isConnected())
            estaConectado = true;
        if (!estaConectado)
            throw new JSONNoInternetException("No hay internet");
        // Only API 20 and above take this branch; API 19 and below use the Conscrypt branch.
        if (APISDK > Build.VERSION_CODES.KITKAT) {
            try {
                URL jsonUrl = new URL(base_url + "/" + webServiceName);
                Log.w("URL", base_url + "/" + webServiceName);
                HttpsURLConnection conn = (HttpsURLConnection) jsonUrl
                        .openConnection();
                // The constant is multiplied by 1000 to get milliseconds, e.g. 30 gives 30000 ms
                // for both connecting and reading.
                conn.setConnectTimeout(Constantes.timeoutConection * 1000);
                conn.setReadTimeout(Constantes.timeoutConection * 1000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Log.w("Cookies ", "Tenemos " + cookies.size() + " cookies");
                String cookiesLan = "";
                // Each cookie becomes name=value; with no separating space, e.g. A=1 and B=2 give
                // "A=1;B=2;". With no cookies an empty Cookie header is sent.
                for (int i = 0; i < cookies.size(); i++) {
                    String tempCookie = "" +
                            cookies.get(i).getName() + "=" +
                            cookies.get(i).getValue() + ";";
                    cookiesLan += tempCookie;
                }
                conn.setRequestProperty("Cookie", cookiesLan);
                Log.w("Enviando cookies", cookies.size() + " cookies");

                // getOutputStream already opens the connection, so the body is written before the
                // status is read, and the later connect() call is ignored.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // A null jsonOut sends the POST with an empty body.
                if (jsonOut != null) {
                    writer.write(jsonOut);
                    Log.w("ENVIANDO", webServiceName + " / " + jsonOut);
                }
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                statusCode = conn.getResponseCode();
                //obtiene cookies para que queden guardadas para otras llamadas

                Log.w("COOKIES POST", cookieManager.getCookieStore().getCookies().size() + "");

                for (int i = 0; i < cookieManager.getCookieStore().getCookies().size(); i++) {
                    Log.w("COOKIES POST " + i, cookieManager.getCookieStore().getCookies().get(i).getName());
                }
                // The session's cookies are replaced only when this response set some; otherwise
                // the earlier session cookies stay for the next call.
                if (cookieManager.getCookieStore().getCookies().size() > 0) {
                    session.setCookies(cookieManager.getCookieStore().getCookies());
                }
                try {
                    // getInputStream throws IOException for error statuses such as 404 or 500. It
                    // is caught here, leaving sb empty so the status check below reports the
                    // failure.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String line;
                    // readLine drops line terminators, so the lines are joined with no separator.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (ConnectTimeoutException e) {
                throw new JSONTimeoutException("Limite de espera superado");
            }
            catch (SocketTimeoutException e) {
                throw new JSONTimeoutException("Limite de espera superado");
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONNoRouteToHostException("No hay ruta para el host");
            }
        } else {//API 19 o menor
            Provider conscrypt = Conscrypt.newProvider();
            // Position 1 gives Conscrypt top priority for TLS. insertProviderAt does nothing when
            // a provider of that name is already installed, so repeated calls don't stack.
            Security.insertProviderAt(conscrypt, 1);
            try {
                TLSSocketFactory tlsSocketFactory = new TLSSocketFactory();
                X509TrustManager trustManager = tlsSocketFactory.getTrustManager();
                // With a null trust manager no request is made, and the method ends with the
                // initial 404 status.
                if (trustManager != null) {

                    try {
                        URL jsonUrl = new URL(base_url + "/" + webServiceName);
                        Log.w("URL", base_url + "/" + webServiceName);
                        HttpsURLConnection conn = (HttpsURLConnection) jsonUrl
                                .openConnection();
                        conn.setConnectTimeout(Constantes.timeoutConection * 1000);
                        conn.setReadTimeout(Constantes.timeoutConection * 1000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        // The socket factory must be set before getOutputStream opens the
                        // connection, or the default TLS setup would be used.
                        conn.setSSLSocketFactory(tlsSocketFactory);

                        Log.w("Cookies ", "Tenemos " + cookies.size() + " cookies");
                        String cookiesLan = "";
                        for (int i = 0; i < cookies.size(); i++) {
                            String tempCookie = "" +
                                    cookies.get(i).getName() + "=" +
                                    cookies.get(i).getValue() + ";";
                            cookiesLan += tempCookie;
                        }
                        conn.setRequestProperty("Cookie", cookiesLan);
                        Log.w("Enviando cookies", cookies.size() + " cookies");

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                        if (jsonOut != null) {
                            writer.write(jsonOut);
                            Log.w("ENVIANDO", webServiceName + " / " + jsonOut);
                        }
                        writer.flush();
                        writer.close();
                        os.close();
                        conn.connect();
                        statusCode = conn.getResponseCode();
                        //obtiene cookies para que queden guardadas para otras llamadas

                        Log.w("COOKIES POST", cookieManager.getCookieStore().getCookies().size() + "");

                        for (int i = 0; i < cookieManager.getCookieStore().getCookies().size(); i++) {
                            Log.w("COOKIES POST " + i, cookieManager.getCookieStore().getCookies().get(i).getName());
                        }
                        if (cookieManager.getCookieStore().getCookies().size() > 0) {
                            session.setCookies(cookieManager.getCookieStore().getCookies());
                        }
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    conn.getInputStream()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } catch (ConnectTimeoutException e) {
                        throw new JSONTimeoutException("Limite de espera superado");
                    }
                    catch (SocketTimeoutException e) {
                        throw new JSONTimeoutException("Limite de espera superado");
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new JSONNoRouteToHostException("No hay ruta para el host");
                    }
                }
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }

        // replace removes the literal two-character sequence backslash-n, not real line breaks;
        // e.g. the text a\nb becomes ab. trim removes surrounding whitespace first.
        String jsonResult = sb.toString().trim().replace("\\n", "");
        // Only 200 counts as success; even 201 or 204 throws, with the body appended to the
        // message.
        if (statusCode != HttpStatus.SC_OK) {
            throw new JSONNotFoundException("La respuesta del servidor no fue satisfactoria. Status Code: " + statusCode + ". " + jsonResult);
        }
        return jsonResult;
    }
}
