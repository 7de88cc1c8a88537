/*
 * Wraps a digits-only EditText for a question that asks for a number and implements
 * CamposAbiertosLayoutInterface, so the form can lay it out, read its trimmed value, validate it
 * and flag errors. It uses weight 2 and the medium text size, and the question DTO sets the
 * maximum length. Validation reads the question's validar, obligatorio and largoMinimo settings.
 * The constructor attaches the caller's TextWatcher, which then reports every edit.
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

public class NumeroBoletaAdapter implements CamposAbiertosLayoutInterface {

    private PreguntaAbiertaDTO pregunta;
    private Context context;
    private EditText numeroBoletaTxt;
    /**
     * An instance field here, unlike the static counter in NumericoAdapter; the field always takes
     * one focus stop.
     */
    private int cantidadDeFocos=1;

    public NumeroBoletaAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher listener){
        this.context=context;
        this.pregunta=pregunta;

        this.numeroBoletaTxt=new EditText(this.context);
        // Without the decimal or signed flag, the keyboard offers only digits.
        this.numeroBoletaTxt.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        TableRow.LayoutParams lpEditText = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth),TableRow.LayoutParams.WRAP_CONTENT);
        // Gives the field weight 2 within the table row.
        lpEditText.weight=2;
        int margin=(int) context.getResources().getDimension(R.dimen.margenExternoImputComentario);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The pixel size is divided by density and passed to setTextSize, which reads it as scaled
        // pixels.
        float tamanoTexto=context.getResources().getDimension(R.dimen.tamanoTextoMediano)/metrics.density;
        lpEditText.setMargins(margin, margin, margin, margin);
        this.numeroBoletaTxt.setLayoutParams(lpEditText);
        this.numeroBoletaTxt.setHint(this.pregunta.getPregunta());
        int padding=context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
        this.numeroBoletaTxt.setTextSize(tamanoTexto);
        // setFilters replaces any default filters and caps the length at getLargoMaximo.
        this.numeroBoletaTxt.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(pregunta.getLargoMaximo()) });
        this.numeroBoletaTxt.addTextChangedListener(listener);
        this.numeroBoletaTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


    }


    @Override
    public View getView() {
        return this.numeroBoletaTxt;
    }

    @Override
    public String getValue() {
        // Leading and trailing whitespace is dropped, so "  42 " is returned as "42".
        return this.numeroBoletaTxt.getText().toString().trim();
    }

    @Override
    public int getCountUsedFocus() {
        return this.cantidadDeFocos;

    }
    @Override
    public boolean cambiarFoco() {

        // Returns false when focus already sits in this field, and true only if requestFocus
        // succeeds.
        if (!this.numeroBoletaTxt.isFocused())
            return this.numeroBoletaTxt.requestFocus();
        else return false;

    }

    @Override
    public boolean hasFocus() {
        return this.numeroBoletaTxt.hasFocus();
    }

    @Override
    public boolean isValido() {
        return this.isValido(TipoComentario.Ninguno);
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario) {
        // When validar is off, any value is accepted.
        if (pregunta.isValidar()){  //si la pregunta debe ser validad
            // An optional field left empty skips the length check, while a mandatory or filled-in
            // one must reach largoMinimo.
            if (pregunta.isObligatorio(tipoComentario) || (!pregunta.isObligatorio(tipoComentario) && getValue().trim().length()>0)){   //si la pregunta era obligatorio o pude dejarla vacia
                // Example: with largoMinimo 6, "12345" is invalid and "123456" is valid.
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
        // True when something has been typed, or when the question is not mandatory in the
        // no-argument sense.
        if ((numeroBoletaTxt.getText().toString().trim().length()!=0 ) || !pregunta.isObligatorio() ) return true;
        else return false;
    }

    @Override
    public void setErroneo() {
        // Empty error text shows only the error icon on the field.
        this.numeroBoletaTxt.setError("");
    }

    @Override
    public void setNormal() {
        this.numeroBoletaTxt.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener event) {
        this.numeroBoletaTxt.setOnFocusChangeListener(event);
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
