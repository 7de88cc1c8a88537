/*
 * Provides a RUT entry field: a numeric EditText wrapped in a horizontal LinearLayout, and the
 * form receives the container as its view. As the user types, an inner TextWatcher rewrites the
 * text so a hyphen always sits before the last character. getValue normalises the text by removing
 * dots and hyphens and uppercasing it, then rebuilds the body, a hyphen and the check character
 * from ValidadorUtil.getDvRut. isValido hands the raw text to ValidadorUtil.validarRut instead.
 * Focus calls go to the EditText, not to the container.
 */
package com.lansator.queopPro.adapter.camposAbiertos;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lansator.queopPro.R;
import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.helper.ValidadorUtil;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;

public class RutAdapter implements CamposAbiertosLayoutInterface {

    private PreguntaAbiertaDTO pregunta;
    private Context context;
    private EditText textoTxt;
    private LinearLayout container;
    /**
     * Static and shared by every instance; the field reports two focus stops.
     */
    private static int cantidadDeFocos=2;

    public RutAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher listener){
        this.context=context;
        this.pregunta=pregunta;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the small text size, converted from pixels by dividing by density.
        float tamanoTexto=context.getResources().getDimension(R.dimen.tamanoTextoPequeno)/metrics.density;

        this.textoTxt =new EditText(this.context);
        this.textoTxt.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        // These row params are applied to the container, not to the EditText.
        TableRow.LayoutParams lpEditText = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth),TableRow.LayoutParams.WRAP_CONTENT);
        int margin=context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario);
        lpEditText.setMargins(margin, margin, margin, margin);
        lpEditText.weight=4;
        this.container=new LinearLayout(this.context);
        this.container.setLayoutParams(lpEditText);
        this.container.setOrientation(LinearLayout.HORIZONTAL);


        // The EditText fills the container's height and takes weight 9.
        LinearLayout.LayoutParams lpEditText2= new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        lpEditText2.weight=9;
        LinearLayout.LayoutParams lpTextView=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        lpTextView.weight=1;
        lpTextView.gravity= Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams lpButton=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
        lpButton.weight=2;

        // The hint is the question text followed by a resource string in parentheses.
        this.textoTxt.setHint(this.pregunta.getPregunta()+" ("+context.getResources().getString(R.string.rutTerminaEnK)+")");
        this.textoTxt.setLayoutParams(lpEditText2);

        int padding=context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
        this.textoTxt.setTextSize(tamanoTexto);
        // The cap also counts the hyphen the formatter inserts, because filters apply to setText
        // as well as to typing.
        this.textoTxt.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(pregunta.getLargoMaximo()) });
        // The caller's watcher is added before the formatting watcher. The formatter only detaches
        // itself during its rewrite, so the caller's watcher also sees the reformatted text.
        this.textoTxt.addTextChangedListener(listener);
        this.textoTxt.addTextChangedListener(new OnPressKeyListenerRut());
        this.textoTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        this.container.addView(this.textoTxt);

    }


    @Override
    public View getView() {
        return this.container;
    }

    @Override
    public String getValue() {
        String value="";
        // Empty or whitespace-only text returns "".
        if (this.textoTxt.getText().toString().trim().length()>0) {
            String rut = this.textoTxt.getText().toString().trim().toUpperCase();
            // Example: "12.345.678-5" becomes "123456785", the body is "12345678", and the result
            // is "12345678-" followed by whatever getDvRut returns for the full string.
            String rutFinal = rut.replace(".", "").replace("-", "");
            String rutsin = rutFinal.substring(0, rutFinal.length() - 1);
            // A single character has no body and is returned on its own, e.g. "K".
            if (rutsin.length() == 0)
                value = rutFinal.substring(0);
            else
                value = rutsin + "-" + ValidadorUtil.getDvRut(rutFinal);
        }
        return value;
    }

    @Override
    public int getCountUsedFocus() {
        return this.cantidadDeFocos;

    }

    @Override
    public boolean cambiarFoco() {
        if (!this.textoTxt.isFocused())
            return this.textoTxt.requestFocus();
        else return false;

    }

    @Override
    public boolean hasFocus() {
        // isFocused is true only when the EditText itself holds focus.
        return this.textoTxt.isFocused();
    }
    @Override
    public boolean isValido() {
        return this.isValido(TipoComentario.Ninguno);
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario) {
        boolean sw=true;
        if (pregunta.isValidar()){  //si la pregunta debe ser validad
            // An optional, empty field passes; otherwise the raw text, dots and hyphens included,
            // must pass validarRut.
            if (pregunta.isObligatorio(tipoComentario) || (!pregunta.isObligatorio(tipoComentario) && getValue().trim().length()>0)){   //si la pregunta era obligatorio o pude dejarla vacia
                return ValidadorUtil.validarRut(textoTxt.getText().toString());
            }
        }

        return sw;
    }

    @Override
    public boolean isNotEmpty() {
        if ((textoTxt.getText().toString().trim().length()!=0 ) || !pregunta.isObligatorio() ) return true;
        else return false;
    }

    @Override
    public void setErroneo() {
        this.textoTxt.setError("");
    }

    @Override
    public void setNormal() {
        this.textoTxt.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener event) {
        this.textoTxt.setOnFocusChangeListener(event);
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    // Inserta el guion antes del digito verificador mientras se escribe
    class OnPressKeyListenerRut implements TextWatcher {

        @Override
        public synchronized void afterTextChanged(Editable s) {
            // The watcher detaches itself before setText, because setText would otherwise call
            // afterTextChanged again and loop without end.
            textoTxt.removeTextChangedListener(this);
            String cleanString;
            // Example: typing "5" onto "123-4" gives "123-45"; removing hyphens gives "12345", and
            // the rewrite gives "1234-5".
            cleanString=s.toString().replace("-", "");
            // A single character becomes a hyphen followed by that character, e.g. "7" becomes
            // "-7".
            if(cleanString.length()>0) cleanString =cleanString.substring(0,cleanString.length()-1)+"-"+cleanString.substring(cleanString.length()-1);
            textoTxt.setText(cleanString);
            // Moves the cursor back to the end, since setText resets the selection.
            textoTxt.setSelection(cleanString.length());
            // Reattached so that the next keystroke is also formatted.
            textoTxt.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }


}
