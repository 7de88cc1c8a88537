/*
 * Checks LoginJSON against the service rule. An online login leaves the user in the local table so
 * UsuarioDBO.LoginDBO can authenticate offline, and a wrong password is refused online and leaves
 * no local row. ListaEncuestasJSON and EncuestaJSON must log in again on their own when the
 * service has forgotten the session.
 */
package com.lansator.queopPro.dboJSON;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.R;
import com.lansator.queopPro.dbo.UsuarioDBO;
import com.lansator.queopPro.dboJSON.exception.LoginJSONException;
import com.lansator.queopPro.dto.UsuarioDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJSONTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    @Test
    public void entraEnLineaYDespuesDesdeLaTablaLocal() throws Exception {
        UsuarioDTO usuario = ConServicio.entrar("tablero");
        assertEquals(500, usuario.getIdInstancia());
        assertEquals(2, usuario.getTipoListado());

        ConServicio.sinRed();
        try {
            // Offline, the online login throws with the noInternet string as its message; it does
            // not fall back to the local table itself.
            LoginJSON.login(login("tablero", "1234"), contexto());
            fail("sin red no hay login en línea");
        } catch (LoginJSONException e) {
            assertEquals(contexto().getString(R.string.noInternet), e.getMessage());
        }
        // The local copy keeps the service's fields, including tipoListado 2 and idSucursal 32.
        UsuarioDTO local = UsuarioDBO.LoginDBO(login("tablero", "1234"), contexto());
        assertEquals(usuario.getIdUsuario(), local.getIdUsuario());
        assertEquals(2, local.getTipoListado());
        assertEquals(32, local.getIdSucursal());
    }

    @Test
    public void rechazaLaClaveErrada() throws Exception {
        ConServicio.entrar("lista");
        try {
            LoginJSON.login(login("lista", "9999"), contexto());
            fail("la clave errada no entra");
        } catch (LoginJSONException e) {
            assertEquals(contexto().getString(R.string.loginNeg1), e.getMessage());
        }
        // A refused login must store nothing, so the same credentials give null locally too.
        assertNull(UsuarioDBO.LoginDBO(login("lista", "9999"), contexto()));
    }

    @Test
    public void vuelveAEntrarCuandoElServicioPierdeLaSesion() throws Exception {
        ConServicio.entrar("lista");
        // After olvidarSesiones the service rejects the old session, so the following request only
        // succeeds if the client logs in again.
        conServicio.servicio.olvidarSesiones();

        assertEquals(6, ListaEncuestasJSON.getEncuestasByIdentificador(500, contexto()).size());
    }

    @Test
    public void traeLaEncuestaPedidaTrasVolverAEntrar() throws Exception {
        ConServicio.entrar("lista");
        conServicio.servicio.olvidarSesiones();

        assertEquals(101, EncuestaJSON.getEncuesta("5100c885998ef6c8ef6550d575cf8c7b", contexto()).getIdEncuesta());
    }
}
