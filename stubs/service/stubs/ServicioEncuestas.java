package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the survey web service that the app talks to (Constantes.urlWSDLJSON and the files
 * next to it), for tests and local runs: the real server can't be had. It is not part of the app.
 *
 * It answers over HTTPS on localhost, with the keystore stubs/service/localhost.p12, from its data
 * file stubs/service/datos.json (users, instances, assignments and surveys; the folder is found
 * from the working directory, or from the system property stubs.dir):
 * - POST services/wsdl.php/METHOD with a JSON body; the answer is {"code":N,"content":...}: 0 ok,
 *   -1 login refused, -2 unknown data, -4 no valid session cookie (login hands one out).
 * - GET (or POST) services/img_bienvenida/ID_N.png, services/img_layout/IDSUCURSAL_N.png,
 *   versionAppPro.json, queopPro.apk, terminos.pdf and redirect.html.
 * What it receives is kept, in arrival order, for a test to read back.
 *
 * In a test: ServicioEncuestas s = ServicioEncuestas.iniciar(0); point Constantes at
 * s.getUrlBase(); ... s.detener(). By hand: java stubs.ServicioEncuestas [port] (8443 by default).
 */
public class ServicioEncuestas {

    private static final String COOKIE_SESION = "PHPSESSID";
    private static final String CLAVE_KEYSTORE = "queopstub";
    private static final Pattern IMAGEN = Pattern.compile("(\\d+)_\\d+\\.png");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom azar = new SecureRandom();
    private final File carpeta;
    private final HttpsServer servidor;
    private final ExecutorService hilos;
    private volatile boolean registrar = false;

    // Datos
    private final List<JsonObject> usuarios = new ArrayList<>();
    private final List<JsonObject> asignaciones = new ArrayList<>();
    private final Map<Integer, JsonObject> encuestas = new ConcurrentHashMap<>();
    private volatile int versionCode;
    private volatile String versionName;

    // Estado: valor de la cookie -> usuario con sesión
    private final Map<String, JsonObject> sesiones = new ConcurrentHashMap<>();
    private final AtomicInteger siguienteIdRespuesta = new AtomicInteger(1001);
    private final AtomicInteger siguienteIdentificador = new AtomicInteger(1);
    private final Set<Integer> reenviosPedidos = new LinkedHashSet<>();

    // Lo recibido
    private final List<JsonObject> respuestas = new CopyOnWriteArrayList<>();
    private final List<JsonObject> respuestasReenviadas = new CopyOnWriteArrayList<>();
    private final List<JsonObject> alarmas = new CopyOnWriteArrayList<>();
    private final List<JsonObject> keepAlives = new CopyOnWriteArrayList<>();
    private final List<String> archivosServidos = new CopyOnWriteArrayList<>();

    private ServicioEncuestas(File carpeta, int puerto) throws IOException, GeneralSecurityException {
        this.carpeta = carpeta;
        cargarDatos(new File(carpeta, "datos.json"));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(carpeta, "localhost.p12"))) {
            ks.load(in, CLAVE_KEYSTORE.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, CLAVE_KEYSTORE.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/", this::atender);
        hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servicio-encuestas");
            t.setDaemon(true);
            return t;
        });
        servidor.setExecutor(hilos);
        servidor.start();
    }

    /** Starts the service on localhost (port 0 = any free port), loading its data file. */
    public static ServicioEncuestas iniciar(int puerto) {
        try {
            return new ServicioEncuestas(buscarCarpeta(), puerto);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No se pudo cargar el keystore del servicio", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        ServicioEncuestas servicio = iniciar(puerto);
        servicio.registrar = true;
        System.out.println("Servicio de encuestas en " + servicio.getUrlBase());
        Thread.currentThread().join();
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public String getUrlBase() {
        return "https://localhost:" + getPuerto() + "/";
    }

    public void detener() {
        servidor.stop(0);
        hilos.shutdownNow();
    }

    /** subeRespuesta bodies, each with the server id it got as "idRespuestaServidor". */
    public List<JsonObject> getRespuestas() {
        return new ArrayList<>(respuestas);
    }

    /** actualizaRespuesta bodies. */
    public List<JsonObject> getRespuestasReenviadas() {
        return new ArrayList<>(respuestasReenviadas);
    }

    public List<JsonObject> getAlarmas() {
        return new ArrayList<>(alarmas);
    }

    public List<JsonObject> getKeepAlives() {
        return new ArrayList<>(keepAlives);
    }

    /** Paths of the files it sent (images, versionAppPro.json, APK, PDF, page), in order. */
    public List<String> getArchivosServidos() {
        return new ArrayList<>(archivosServidos);
    }

    /** The service wants that answer again: getListadoResubir lists it until actualizaRespuesta brings it. */
    public void pedirReenvio(int idRespuestaServidor) {
        synchronized (reenviosPedidos) {
            reenviosPedidos.add(idRespuestaServidor);
        }
    }

    /** The versionCode that versionAppPro.json announces. */
    public void setVersionApp(int versionCode) {
        this.versionCode = versionCode;
        this.versionName = versionCode + ".0";
    }

    /** Drops every session: the next call without a new login gets -4. */
    public void olvidarSesiones() {
        sesiones.clear();
    }

    // ---------------------------------------------------------------- datos

    private static File buscarCarpeta() {
        String propiedad = System.getProperty("stubs.dir");
        File carpeta = propiedad != null ? new File(propiedad) : new File("stubs/service");
        if (!new File(carpeta, "datos.json").isFile()) {
            throw new IllegalStateException("No está " + new File(carpeta, "datos.json").getAbsolutePath()
                    + " (se busca desde la raíz del proyecto, o en -Dstubs.dir)");
        }
        return carpeta;
    }

    private void cargarDatos(File archivo) throws IOException {
        String texto = new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8);
        JsonObject datos = JsonParser.parseString(texto).getAsJsonObject();
        for (JsonElement u : datos.getAsJsonArray("usuarios")) {
            usuarios.add(u.getAsJsonObject());
        }
        for (JsonElement a : datos.getAsJsonArray("asignaciones")) {
            asignaciones.add(a.getAsJsonObject());
        }
        asignaciones.sort(Comparator.comparingInt(a -> entero(a, "orden")));
        for (JsonElement e : datos.getAsJsonArray("encuestas")) {
            encuestas.put(entero(e.getAsJsonObject(), "idEncuesta"), e.getAsJsonObject());
        }
        JsonObject version = datos.getAsJsonObject("versionApp");
        versionCode = entero(version, "versionCode");
        versionName = version.get("versionName").getAsString();
    }

    private static int entero(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private JsonObject asignacionPorHash(String hash) {
        for (JsonObject a : asignaciones) {
            if (a.get("hash").getAsString().equals(hash)) return a;
        }
        return null;
    }

    private JsonObject asignacionDe(int idUsuario, int idEncuesta) {
        for (JsonObject a : asignaciones) {
            if (entero(a, "idUsuario") == idUsuario && entero(a, "idEncuesta") == idEncuesta) return a;
        }
        return null;
    }

    private JsonObject usuarioPorId(int idUsuario) {
        for (JsonObject u : usuarios) {
            if (entero(u.getAsJsonObject("usuario"), "idUsuario") == idUsuario) return u;
        }
        return null;
    }

    /** Whether some user of that instance has the survey assigned. */
    private boolean encuestaDeInstancia(int idEncuesta, int idInstancia) {
        for (JsonObject a : asignaciones) {
            JsonObject u = usuarioPorId(entero(a, "idUsuario"));
            if (entero(a, "idEncuesta") == idEncuesta && u != null
                    && entero(u.getAsJsonObject("usuario"), "idInstancia") == idInstancia) return true;
        }
        return false;
    }

    /** The survey as EncuestaDTO JSON, with the assignment id it is served under. */
    private JsonObject encuestaConAsignacion(JsonObject encuesta, int idAsignacion) {
        JsonObject copia = encuesta.deepCopy();
        copia.addProperty("idAsignacion", idAsignacion);
        return copia;
    }

    /**
     * What the app's EncuestaJSON.genFirmaPreguntas computes: the MD5, in lowercase hex, of every
     * question text followed by "_", the questions sorted by idPregunta.
     */
    static String hashTexto(JsonArray preguntas) {
        List<JsonObject> ordenadas = new ArrayList<>();
        for (JsonElement p : preguntas) ordenadas.add(p.getAsJsonObject());
        ordenadas.sort(Comparator.comparingInt(p -> entero(p, "idPregunta")));
        StringBuilder cadena = new StringBuilder();
        for (JsonObject p : ordenadas) {
            JsonElement texto = p.get("pregunta");
            cadena.append(texto == null || texto.isJsonNull() ? "null" : texto.getAsString()).append('_');
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(cadena.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        try {
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            if (ruta.startsWith("/services/wsdl.php/")) {
                metodo(ex, ruta.substring("/services/wsdl.php/".length()), new String(cuerpo, StandardCharsets.UTF_8));
            } else if (ruta.startsWith("/services/img_bienvenida/")) {
                imagen(ex, "img_bienvenida", ruta);
            } else if (ruta.startsWith("/services/img_layout/")) {
                imagen(ex, "img_layout", ruta);
            } else if (ruta.equals("/versionAppPro.json")) {
                JsonObject version = new JsonObject();
                version.addProperty("versionCode", versionCode);
                version.addProperty("versionName", versionName);
                version.addProperty("url", getUrlBase() + "queopPro.apk");
                enviarArchivo(ex, "application/json; charset=utf-8", gson.toJson(version).getBytes(StandardCharsets.UTF_8), null);
            } else if (ruta.equals("/queopPro.apk")) {
                enviarArchivo(ex, "application/vnd.android.package-archive", apk(), null);
            } else if (ruta.equals("/terminos.pdf")) {
                File pdf = new File(carpeta, "terminos.pdf");
                enviarArchivo(ex, "application/pdf", Files.readAllBytes(pdf.toPath()), pdf);
            } else if (ruta.equals("/redirect.html")) {
                enviarArchivo(ex, "text/html; charset=utf-8", paginaRedireccion(ex.getRequestURI().getQuery()), null);
            } else {
                enviar(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException
                | UnsupportedOperationException | NullPointerException e) {
            // A body that is not the JSON the method takes.
            enviar(ex, 400, "text/plain; charset=utf-8", ("Cuerpo no válido: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void enviar(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        boolean conCuerpo = !"HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(estado, conCuerpo ? (cuerpo.length == 0 ? -1 : cuerpo.length) : -1);
        if (conCuerpo && cuerpo.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(cuerpo);
            }
        }
    }

    private void enviarArchivo(HttpExchange ex, String tipo, byte[] cuerpo, File archivo) throws IOException {
        if (archivo != null) {
            ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(archivo.lastModified()).atOffset(ZoneOffset.UTC)));
        }
        if (!"HEAD".equals(ex.getRequestMethod())) {
            archivosServidos.add(ex.getRequestURI().getPath().substring(1));
        }
        enviar(ex, 200, tipo, cuerpo);
    }

    /** services/img_bienvenida/<idEncuesta>_<n>.png or services/img_layout/<idSucursal>_<n>.png, whatever n is. */
    private void imagen(HttpExchange ex, String subcarpeta, String ruta) throws IOException {
        Matcher m = IMAGEN.matcher(ruta.substring(ruta.lastIndexOf('/') + 1));
        File archivo = m.matches() ? new File(carpeta, subcarpeta + "/" + m.group(1) + ".png") : null;
        if (archivo == null || !archivo.isFile()) {
            enviar(ex, 404, "text/plain; charset=utf-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
            return;
        }
        enviarArchivo(ex, "image/png", Files.readAllBytes(archivo.toPath()), archivo);
    }

    /** Some bytes for the update to download: a zip, as an APK is, that says what it is. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("LEEME.txt"));
            zip.write(("APK de prueba del servicio de encuestas, versionCode " + versionCode + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The page a comment-box redirect opens; its link leads to the URL with the token "done=1". */
    private byte[] paginaRedireccion(String consulta) {
        String html = "done=1".equals(consulta)
                ? "<html><body><p>Formulario enviado. Gracias.</p></body></html>"
                : "<html><body><p>Formulario externo de reclamos</p><a href=\"redirect.html?done=1\">Terminar</a></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String cookieSesion(HttpExchange ex) {
        List<String> cabeceras = ex.getRequestHeaders().get("Cookie");
        if (cabeceras == null) return null;
        for (String cabecera : cabeceras) {
            for (String parte : cabecera.split(";")) {
                String[] par = parte.trim().split("=", 2);
                if (par.length == 2 && par[0].equals(COOKIE_SESION)) return par[1].trim();
            }
        }
        return null;
    }

    private void metodo(HttpExchange ex, String nombre, String cuerpo) throws IOException {
        JsonObject respuesta;
        if (nombre.equals("login")) {
            respuesta = login(ex, JsonParser.parseString(cuerpo).getAsJsonObject());
        } else if (!METODOS.contains(nombre)) {
            enviar(ex, 404, "text/plain; charset=utf-8", ("No existe el método " + nombre).getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            String cookie = cookieSesion(ex);
            JsonObject usuario = cookie == null ? null : sesiones.get(cookie);
            respuesta = usuario == null ? codigo(-4) : conSesion(nombre, usuario, JsonParser.parseString(cuerpo));
        }
        if (registrar) System.out.println(nombre + " " + cuerpo.length() + " bytes -> code " + respuesta.get("code"));
        String texto = gson.toJson(respuesta).replace("{urlBase}", getUrlBase());
        enviar(ex, 200, "application/json; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    private static final List<String> METODOS = List.of("getNewIdentificador", "getEncuestasByIdentificador",
            "getEncuesta", "getEncuestaById", "getTipoEncuestaById", "getVersionEncuestaById", "alarma",
            "subeRespuesta", "keepAlive", "getListadoResubir", "actualizaRespuesta");

    private static JsonObject codigo(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject ok(JsonElement contenido) {
        JsonObject o = codigo(0);
        o.add("content", contenido == null ? JsonNull.INSTANCE : contenido);
        return o;
    }

    private JsonObject login(HttpExchange ex, JsonObject login) {
        String user = login.has("user") && !login.get("user").isJsonNull() ? login.get("user").getAsString() : "";
        String pass = login.has("pass") && !login.get("pass").isJsonNull() ? login.get("pass").getAsString() : "";
        for (JsonObject u : usuarios) {
            if (u.get("user").getAsString().equals(user) && u.get("pass").getAsString().equals(pass)) {
                byte[] bytes = new byte[16];
                azar.nextBytes(bytes);
                StringBuilder sesion = new StringBuilder();
                for (byte b : bytes) sesion.append(String.format("%02x", b & 0xff));
                sesiones.put(sesion.toString(), u);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE_SESION + "=" + sesion + "; Path=/");
                JsonObject contenido = new JsonObject();
                contenido.add("usuario", u.getAsJsonObject("usuario").deepCopy());
                contenido.add("protectorPantalla", u.getAsJsonObject("protectorPantalla").deepCopy());
                return ok(contenido);
            }
        }
        return codigo(-1);
    }

    private JsonObject conSesion(String nombre, JsonObject sesion, JsonElement cuerpo) {
        JsonObject usuario = sesion.getAsJsonObject("usuario");
        switch (nombre) {
            case "getNewIdentificador": {
                String dispositivo = cuerpo.getAsString().replaceAll("[^A-Za-z0-9]", "");
                String fin = dispositivo.substring(Math.max(0, dispositivo.length() - 6));
                return ok(gson.toJsonTree("QP-" + siguienteIdentificador.getAndIncrement() + "-" + fin));
            }
            case "getEncuestasByIdentificador": {
                if (cuerpo.getAsInt() != entero(usuario, "idInstancia")) return codigo(-2);
                JsonArray lista = new JsonArray();
                for (JsonObject a : asignaciones) {
                    if (entero(a, "idUsuario") != entero(usuario, "idUsuario")) continue;
                    JsonObject encuesta = encuestas.get(entero(a, "idEncuesta"));
                    JsonObject item = new JsonObject();
                    item.addProperty("idEncuesta", entero(a, "idEncuesta"));
                    item.add("hash", a.get("hash"));
                    item.add("nombre", encuesta == null ? JsonNull.INSTANCE : encuesta.get("nombre"));
                    item.add("personal", a.get("personal"));
                    item.addProperty("idAsignacion", entero(a, "idAsignacion"));
                    item.addProperty("orden", entero(a, "orden"));
                    lista.add(item);
                }
                return ok(lista);
            }
            case "getEncuesta": {
                JsonObject a = asignacionPorHash(cuerpo.getAsString());
                JsonObject encuesta = a == null ? null : encuestas.get(entero(a, "idEncuesta"));
                if (encuesta == null) return codigo(-2);
                return ok(encuestaConAsignacion(encuesta, entero(a, "idAsignacion")));
            }
            case "getEncuestaById": {
                JsonObject encuesta = encuestas.get(cuerpo.getAsInt());
                if (encuesta == null) return codigo(-2);
                JsonObject a = asignacionDe(entero(usuario, "idUsuario"), cuerpo.getAsInt());
                return ok(encuestaConAsignacion(encuesta, a == null ? 0 : entero(a, "idAsignacion")));
            }
            case "getTipoEncuestaById": {
                // Answered at the top level, without "content" (EncuestaJSON.checkConfiguracionEncuesta).
                JsonObject pedido = cuerpo.getAsJsonObject();
                JsonObject encuesta = encuestas.get(entero(pedido, "id_encuesta"));
                if (encuesta == null || !encuestaDeInstancia(entero(pedido, "id_encuesta"), entero(pedido, "id_instancia"))) {
                    return codigo(-2);
                }
                JsonArray preguntas = encuesta.getAsJsonArray("preguntasEncuesta");
                JsonObject o = codigo(0);
                o.addProperty("tipoEncuesta", entero(encuesta, "tipoEncuesta"));
                o.addProperty("hashTexto", hashTexto(preguntas));
                o.addProperty("nPreguntas", preguntas.size());
                o.addProperty("version", entero(encuesta, "version"));
                o.addProperty("cambioSesionApp", entero(encuesta, "cambioSesionApp"));
                return o;
            }
            case "getVersionEncuestaById": {
                JsonObject encuesta = encuestas.get(cuerpo.getAsInt());
                if (encuesta == null) return codigo(-2);
                JsonObject version = new JsonObject();
                version.addProperty("version", entero(encuesta, "version"));
                return ok(version);
            }
            case "alarma":
                alarmas.add(cuerpo.getAsJsonObject());
                return codigo(0);
            case "keepAlive":
                keepAlives.add(cuerpo.getAsJsonObject());
                return codigo(0);
            case "subeRespuesta": {
                JsonObject respuesta = cuerpo.getAsJsonObject().deepCopy();
                int id = siguienteIdRespuesta.getAndIncrement();
                respuesta.addProperty("idRespuestaServidor", id);
                respuestas.add(respuesta);
                return ok(gson.toJsonTree(id));
            }
            case "getListadoResubir": {
                JsonArray ids = new JsonArray();
                synchronized (reenviosPedidos) {
                    for (int id : reenviosPedidos) ids.add(id);
                }
                return ok(ids);
            }
            case "actualizaRespuesta": {
                JsonObject respuesta = cuerpo.getAsJsonObject();
                int id = entero(respuesta, "idRespuestaServidor");
                if (id == 0) return codigo(-2);
                respuestasReenviadas.add(respuesta);
                synchronized (reenviosPedidos) {
                    reenviosPedidos.remove(id);
                }
                return ok(gson.toJsonTree(id));
            }
            default:
                throw new IllegalArgumentException(nombre);
        }
    }
}
