package com.lansator.queopPro.interfaces;

import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;

import java.util.ArrayList;

/**
 * What a screen does once EncuestaRemoteController has finished loading in the background.
 */
public interface PosCargaInterface {
    void onCargaListadoEncuestasPost(ArrayList<ListadoEncuestasDTO> listado);

    void onPostGetEncuestaPos(EncuestaDTO encuesta, boolean isAuto);

    void onPostDescargaEncuestas(ArrayList<ListadoEncuestasDTO> listado);

    void onPostCargaLayoutSucursal();

    void onPostGetLastEncuesta(EncuestaDTO encuesta);
}
