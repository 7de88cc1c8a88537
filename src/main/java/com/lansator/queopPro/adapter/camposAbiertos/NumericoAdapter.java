/*
 * Builds one numeric EditText for an open survey question and exposes it through
 * CamposAbiertosLayoutInterface, so the form can place it, read its trimmed text, check it against
 * the question's rules and mark it in error. The question DTO supplies the hint, the maximum
 * length through an input filter, and the minimum length and mandatory flags that isValido reads.
 * The TextWatcher passed in is attached directly, so the caller hears about every edit. All focus
 * calls go straight to the EditText.
 */
package com.lansator.queopPro.adapter.camposAbiertos;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableRow;

import com.lansator.queopPro.R;
import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;

public class NumericoAdapter implements CamposAbiertosLayoutInterface{

    private PreguntaAbiertaDTO pregunta;
    private Context context;
    private EditText numerico;
    /**
     * Static, so every instance shares this one value; each numeric field reports one focus stop.
     */
    private static int cantidadDeFocos=1;

    public NumericoAdapter (Context context,PreguntaAbiertaDTO pregunta, TextWatcher listener){
        this.context=context;
        this.pregunta=pregunta;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // getDimension returns pixels, and dividing by density gives the number that setTextSize
        // then reads as scaled pixels, e.g. 36px at density 2.0 becomes 18.
        float tamanoTexto=context.getResources().getDimension(R.dimen.tamanoTextoMediano)/metrics.density;

        this.numerico =new EditText(this.context);
        // The decimal and signed flags let the keyboard offer a decimal point and a minus sign.
        this.numerico.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

        TableRow.LayoutParams lpEditText = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth),TableRow.LayoutParams.WRAP_CONTENT);
        int margin=(int) context.getResources().getDimension(R.dimen.margenExternoImputComentario);
        lpEditText.setMargins(margin, margin, margin, margin);
        lpEditText.weight=4;

        this.numerico.setLayoutParams(lpEditText);
        this.numerico.setHint(this.pregunta.getPregunta());
        int padding=context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
        this.numerico.setTextSize(tamanoTexto);
        // setFilters replaces any existing filters, and the field then holds at most
        // getLargoMaximo characters.
        this.numerico.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(pregunta.getLargoMaximo()) });
        this.numerico.addTextChangedListener(listener);
        // Keeps the keyboard from switching to full-screen extract mode.
        this.numerico.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


    }

    @Override
    public int getCountUsedFocus() {
        return this.cantidadDeFocos;

    }

    @Override
    public boolean cambiarFoco() {
        // Focus is only requested when the field does not already have it; if focus is already
        // here the method returns false, so the caller can tell nothing moved.
        if (!this.numerico.isFocused())
            return this.numerico.requestFocus();
        else return false;
    }

    @Override
    public boolean hasFocus() {
        return this.numerico.hasFocus();

    }

    @Override
    public View getView() {
        return this.numerico;
    }

    @Override
    public String getValue() {
        return this.numerico.getText().toString().trim();
    }

    @Override
    public boolean isValido() {
        return this.isValido(TipoComentario.Ninguno);
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario) {
        if (pregunta.isValidar()){  //si la pregunta debe ser validad
            // The condition reduces to: mandatory, or optional but filled in. An optional empty
            // field skips the length check and falls through to true.
            if (pregunta.isObligatorio(tipoComentario) || (!pregunta.isObligatorio(tipoComentario) && getValue().trim().length()>0)){   //si la pregunta era obligatorio o pude dejarla vacia
                // Example: with largoMinimo 3, "12" gives false and "123" gives true.
                if (getValue().trim().length()>=pregunta.getLargoMinimo())  //se debe validar el largo
                    return true;
                else
                    return false;
            }
        }

        return true;
    }

    @Override
    public boolean isNotEmpty() {
        // Uses the no-argument isObligatorio, unlike isValido, so the comment type plays no part
        // in this check.
        if ((numerico.getText().toString().trim().length()!=0 ) || !pregunta.isObligatorio() ) return true;
        else return false;
    }

    @Override
    public void setErroneo() {
        // An empty message shows the error indicator with no text; setNormal passes null to clear
        // it.
        this.numerico.setError("");

    }

    @Override
    public void setNormal() {
        this.numerico.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener event) {
        this.numerico.setOnFocusChangeListener(event);
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }


}
