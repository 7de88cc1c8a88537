package com.lansator.queopPro.adapter.camposAbiertos;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Open field that picks one item of the question's list (itemsPAI, comma-separated) in a Spinner.
 * A drop-down (tipoPregunta 4) starts on a "Seleccione" item in the survey's language, which the
 * survey's checks take for no choice; a plain list (2) starts on its first item.
 */
public class ListaAdapter implements CamposAbiertosLayoutInterface {

    private PreguntaAbiertaDTO pregunta;
    private Spinner lista;
    private boolean conSeleccione;

    public ListaAdapter(Context context, PreguntaAbiertaDTO pregunta, AdapterView.OnItemSelectedListener listener) {
        this.pregunta = pregunta;
        ArrayList<String> items = new ArrayList<>();
        conSeleccione = pregunta.getTipoPregunta() == 4;
        if (conSeleccione) {
            // Idioma 1 is English, 2 and 4 Portuguese, anything else Spanish.
            int idioma = ((Session) context.getApplicationContext()).getEncuestaActual().getIdioma();
            items.add(idioma == 1 ? "Select" : idioma == 2 || idioma == 4 ? "Selecione" : "Seleccione");
        }
        items.addAll(Arrays.asList(pregunta.getItemsPAI().split(",")));

        this.lista = new Spinner(context);
        this.lista.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items));
        this.lista.setLayoutParams(new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth), TableRow.LayoutParams.WRAP_CONTENT));
        this.lista.setOnItemSelectedListener(listener);
    }

    private boolean sinEleccion() {
        return conSeleccione && lista.getSelectedItemPosition() == 0;
    }

    @Override
    public View getView() {
        return lista;
    }

    /**
     * The chosen item, trimmed; the "Seleccione" item itself while nothing is chosen.
     */
    @Override
    public String getValue() {
        return lista.getSelectedItem().toString().trim();
    }

    @Override
    public int getCountUsedFocus() {
        return 1;
    }

    /**
     * A list is touched, not typed into, so it never takes the focus.
     */
    @Override
    public boolean cambiarFoco() {
        return false;
    }

    @Override
    public boolean hasFocus() {
        return true;
    }

    @Override
    public boolean isValido() {
        return isValido(TipoComentario.Ninguno);
    }

    /**
     * With validation on, a list that must be answered for the comment type needs a choice.
     */
    @Override
    public boolean isValido(TipoComentario tipoComentario) {
        return !(pregunta.isValidar() && pregunta.isObligatorio(tipoComentario) && sinEleccion());
    }

    @Override
    public boolean isNotEmpty() {
        return !sinEleccion() || !pregunta.isObligatorio();
    }

    /**
     * The mark goes on the shown item, which exists once the list is laid out.
     */
    @Override
    public void setErroneo() {
        if (lista.getSelectedView() instanceof TextView) ((TextView) lista.getSelectedView()).setError("");
    }

    @Override
    public void setNormal() {
        if (lista.getSelectedView() instanceof TextView) ((TextView) lista.getSelectedView()).setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener event) {
        // No hago nada, porque el campo no se puede enfocar
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }
}
