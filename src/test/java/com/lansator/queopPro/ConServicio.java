package com.lansator.queopPro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.lansator.queopPro.activities.Encuesta;
import com.lansator.queopPro.activities.ListaEncuesta;
import com.lansator.queopPro.activities.SeleccionarEncuesta;
import com.lansator.queopPro.dbo.Conexion;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dbo.UsuarioDBO;
import com.lansator.queopPro.dboJSON.LoginJSON;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;
import com.lansator.queopPro.dto.LoginDTO;
import com.lansator.queopPro.dto.UsuarioDTO;
import com.lansator.queopPro.emiters.KeepAliveEmiter;
import com.lansator.queopPro.emiters.ResubirInfoEmiter;
import com.lansator.queopPro.receivers.NetworkStateReceiver;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ServicioEncuestas;

/**
 * For a test: starts the survey service stand-in, points the app at it, and gives the test a
 * fresh database and fresh timers (the app keeps both in static fields, which outlive a test).
 */
public class ConServicio extends ExternalResource {

    public ServicioEncuestas servicio;

    @Override
    protected void before() throws Exception {
        reiniciarEstado();
        // The device id that Android gives the app; Robolectric leaves it unset.
        Settings.Secure.putString(contexto().getContentResolver(), Settings.Secure.ANDROID_ID, "5c3a9e17d2b04f68");
        servicio = ServicioEncuestas.iniciar(0);
        String base = servicio.getUrlBase();
        Constantes.urlWSDLJSON = base + "services/wsdl.php";
        Constantes.dirImgBienvenida = base + "services/img_bienvenida/";
        Constantes.dirImgLayout = base + "services/img_layout/";
        Constantes.urlActualizaAppJson = base + "versionAppPro.json";
    }

    @Override
    protected void after() {
        servicio.detener();
        try {
            // The app's background work of this test ends before its database goes.
            CountDownLatch finTareas = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(finTareas::countDown);
            finTareas.await(30, TimeUnit.SECONDS);
            Field subiendo = campo(NetworkStateReceiver.class, "subiendo");
            for (int i = 0; i < 1500 && (boolean) subiendo.get(null); i++) {
                Thread.sleep(20);
            }
            reiniciarEstado();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reiniciarEstado() throws Exception {
        Field instancia = campo(Conexion.class, "instance");
        if (instancia.get(null) != null) {
            ((Conexion) instancia.get(null)).close();
        }
        instancia.set(null, null);
        campo(Conexion.class, "initialized").set(null, false);
        campo(KeepAliveEmiter.class, "timeAnterior").set(null, 0L);
        campo(ResubirInfoEmiter.class, "timeAnterior").set(null, 0L);
    }

    private static Field campo(Class<?> clase, String nombre) throws Exception {
        Field f = clase.getDeclaredField(nombre);
        f.setAccessible(true);
        return f;
    }

    public static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    public static Session sesion() {
        return (Session) contexto();
    }

    public static LoginDTO login(String user, String pass) {
        LoginDTO login = new LoginDTO();
        login.setUser(user);
        login.setPass(pass);
        return login;
    }

    /**
     * Logs in at the service and keeps the user as the login screen does, with the device
     * identifier QP-7-tablet.
     */
    public static UsuarioDTO entrar(String user) throws Exception {
        FileWriter identificador = new FileWriter(new File(contexto().getFilesDir(), Constantes.fileIdentificador));
        identificador.write("QP-7-tablet\n");
        identificador.close();
        LoginDTO login = login(user, "1234");
        UsuarioDTO usuario = LoginJSON.login(login, contexto());
        usuario.setIdUsuario(UsuarioDBO.guardarUsuario(login, usuario, contexto()));
        sesion().setUsuario(usuario);
        sesion().setLogin(login);
        return usuario;
    }

    /**
     * The board of the board user, opened by hand (not locked straight away).
     */
    public static SeleccionarEncuesta abrirTablero() throws Exception {
        entrar("tablero");
        Intent intent = new Intent(contexto(), SeleccionarEncuesta.class).putExtra("isAuto", false);
        return Robolectric.buildActivity(SeleccionarEncuesta.class, intent).setup().get();
    }

    /**
     * The survey screen of the list user, opened as a user does: the first survey of the list,
     * once it is stored.
     */
    public static Encuesta abrirEncuesta() throws Exception {
        entrar("lista");
        ListaEncuesta lista = Robolectric.buildActivity(ListaEncuesta.class).setup().get();
        ListView listView = lista.findViewById(R.id.listViewListadoEncuestas);
        esperar(() -> listView.getAdapter() != null && EncuestaDBO.getEncuestaByHash(
                ((ListadoEncuestasDTO) listView.getAdapter().getItem(0)).getHash(), contexto()) != null);
        listView.performItemClick(null, 0, 0);
        esperar(() -> shadowOf(lista).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Encuesta.class, shadowOf(lista).getNextStartedActivity()).setup().get();
    }

    public static void sinRed() {
        ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper until the condition holds: background work of the app runs on real
     * threads and posts its results there.
     */
    public static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("La condición no se cumplió a tiempo");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
