/*
 * Exercises EncuestaRemoteController's two-step download. cargaEncuestas reports the survey list
 * to the PosCargaInterface callback, then guardaEncuestasLocalAsync stores those surveys and
 * reports back again, after which EncuestaDBO reads them from the local database. The tests cover
 * reading a stored survey in full, listing stored surveys offline, keeping a stored survey when a
 * newer version cannot be fetched, and downloading into a database upgraded from version 15.
 */
package com.lansator.queopPro.controller;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.dbo.Conexion;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;
import com.lansator.queopPro.interfaces.PosCargaInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EncuestaRemoteControllerTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    /**
     * Set only by the callback below; null means the controller has not reported yet, which is the
     * condition esperar polls on.
     */
    private ArrayList<ListadoEncuestasDTO> listado;
    private ArrayList<ListadoEncuestasDTO> descargadas;

    private final PosCargaInterface posCarga = new PosCargaInterface() {
        public void onCargaListadoEncuestasPost(ArrayList<ListadoEncuestasDTO> l) { listado = l; }
        public void onPostGetEncuestaPos(EncuestaDTO encuesta, boolean isAuto) { }
        public void onPostDescargaEncuestas(ArrayList<ListadoEncuestasDTO> l) { descargadas = l; }
        public void onPostCargaLayoutSucursal() { }
        public void onPostGetLastEncuesta(EncuestaDTO encuesta) { }
    };

    /**
     * The save step needs the list the first step delivered, so it waits for listado before
     * saving, and it waits for descargadas before returning so the database is filled when the
     * caller reads it.
     */
    private EncuestaRemoteController descargar() {
        EncuestaRemoteController erc = new EncuestaRemoteController(null, contexto(), posCarga);
        erc.cargaEncuestas(false, true);
        esperar(() -> listado != null);
        erc.guardaEncuestasLocalAsync(listado, false);
        esperar(() -> descargadas != null);
        return erc;
    }

    @Test
    public void descargaLasEncuestasDelUsuarioYLasLeeEnteras() throws Exception {
        ConServicio.entrar("lista");
        descargar();
        assertEquals(6, listado.size());

        // Reads one survey back by its hash and checks the fields stored from the download: ids,
        // three questions, NPS flag, five open questions, the terms flag and an absent logo.
        EncuestaDTO encuesta = EncuestaDBO.getEncuestaByHash("5100c885998ef6c8ef6550d575cf8c7b", contexto());
        assertEquals(101, encuesta.getIdEncuesta());
        assertEquals(701, encuesta.getIdAsignacion());
        assertEquals(3, encuesta.getPreguntasEncuesta().length);
        assertEquals(true, encuesta.isNps());
        assertEquals(5, encuesta.getPreguntasAbiertas().length);
        assertEquals(1, encuesta.getTieneTerminos());
        assertNull(encuesta.getLogo());

        // A second survey carries a logo and double-click items, and their bitmaps must come back
        // from the database, not only the rows.
        EncuestaDTO conDc = EncuestaDBO.getEncuestaByHash("c2316292ce3dba0ecbe55f46183f70da", contexto());
        assertNotNull(conDc.getLogo());
        assertEquals(true, conDc.getItemsDobleClick().length > 0);
        assertNotNull(conDc.getItemsDobleClick()[0].getBitmap());
    }

    @Test
    public void sinRedListaLasEncuestasGuardadas() throws Exception {
        ConServicio.entrar("lista");
        descargar();
        ConServicio.sinRed();
        // Cleared so the next esperar waits for a fresh report from the offline call rather than
        // passing on the one left by descargar.
        listado = null;

        new EncuestaRemoteController(null, contexto(), posCarga).cargaEncuestas(false, true);
        esperar(() -> listado != null);
        assertEquals(6, listado.size());
    }

    @Test
    public void sinRedLaVersionNuevaNoBorraLaEncuestaGuardada() throws Exception {
        ConServicio.entrar("lista");
        EncuestaRemoteController erc = descargar();
        // The stored survey is made the current one before the network goes;
        // descargaUltimaEncuesta then gives null, and the row with id 101 must still be readable.
        ConServicio.sesion().setHashActual("5100c885998ef6c8ef6550d575cf8c7b");
        ConServicio.sinRed();

        assertNull(erc.descargaUltimaEncuesta(101));
        assertEquals(101, EncuestaDBO.getEncuestaById(101, contexto()).getIdEncuesta());
    }

    @Test
    public void desdeLaVersion15ConSusColumnasYaPuestasGuardaLosItemsDc() throws Exception {
        // A database of version 15, which has no encuestaDobleClick, with the columns of step 16.
        SQLiteDatabase db = Conexion.getInstance(contexto()).getWritableDatabase();
        db.execSQL("DROP TABLE encuestaDobleClick");
        db.setVersion(15);
        // Closing the database and clearing the static instance and initialized fields by
        // reflection makes the next getInstance build a new object that reopens the file at
        // version 15; without it the cached instance would be reused and no upgrade would run.
        Conexion.getInstance(contexto()).close();
        ReflectionHelpers.setStaticField(Conexion.class, "instance", null);
        ReflectionHelpers.setStaticField(Conexion.class, "initialized", false);

        ConServicio.entrar("lista");
        descargar();
        EncuestaDTO conDc = EncuestaDBO.getEncuestaByHash("c2316292ce3dba0ecbe55f46183f70da", contexto());
        // The upgrade must create encuestaDobleClick even though the other columns it adds already
        // exist, or the items would not be saved.
        assertEquals(true, conDc.getItemsDobleClick().length > 0);
    }
}
