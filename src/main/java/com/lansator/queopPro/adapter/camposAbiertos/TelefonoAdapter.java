/*
 * Builds one numeric EditText for an open survey question and serves it through
 * CamposAbiertosLayoutInterface: its view, trimmed value, validation, error mark and focus. The
 * constructor sizes the field from dimension resources, caps its length at the question's maximum
 * and attaches the caller's TextWatcher, so the caller hears every edit. Validation reads only the
 * question's flags and minimum length, and setErroneo and setNormal turn the field's error
 * indicator on and off.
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

public class TelefonoAdapter  implements CamposAbiertosLayoutInterface{

	private PreguntaAbiertaDTO pregunta;
	private EditText telefonoTxt;
    private Context context;
    /**
     * Static and so shared by every instance, holding 1; getCountUsedFocus reports it as the
     * number of focus stops this field takes.
     */
    private static int cantidadDeFocos = 1;
	
	public TelefonoAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher textWatcher){
		this.context = context;
		this.pregunta = pregunta;
		
		DisplayMetrics metrics=this.context.getResources().getDisplayMetrics();
		float size,margin;
		// setTextSize(float) reads its argument as scaled pixels, so the pixel dimension is
		// divided by density first; for example 24 px at density 2 gives 12.
		size = (this.context.getResources().getDimension(R.dimen.tamanoTextoMediano)) / metrics.density;
		telefonoTxt = new EditText(this.context);
		telefonoTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		TableRow.LayoutParams campoParams = new TableRow.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth),TableRow.LayoutParams.WRAP_CONTENT);
		campoParams.weight = 2;
		margin = (this.context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario));
		campoParams.setMargins((int)margin, (int)margin,(int)margin,(int)margin);
		telefonoTxt.setLayoutParams(campoParams);
		telefonoTxt.setHint(this.pregunta.getPregunta());
		margin= context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
		telefonoTxt.setTextSize(size);
		// Typing or pasting past getLargoMaximo characters is cut off here, before validation ever
		// runs.
		telefonoTxt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(pregunta.getLargoMaximo())});
		
		telefonoTxt.addTextChangedListener(textWatcher);
		telefonoTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
	
	@Override
	public View getView() {
		return telefonoTxt;
	}
	@Override
	public String getValue() {
		return telefonoTxt.getText().toString().trim();
	}
	@Override
	public int getCountUsedFocus() {
		return cantidadDeFocos;
	}
	@Override
	public boolean cambiarFoco(){
		// Asks for focus only when the field lacks it; an already focused field returns false, not
		// true.
		return (!telefonoTxt.isFocused())?telefonoTxt.requestFocus():false;
	}
	@Override
	public boolean hasFocus(){
		return telefonoTxt.hasFocus();
	}
	
	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}
	@Override
	public boolean isValido(TipoComentario tipoComentario) {		
		if(pregunta.isValidar())
			return (pregunta.isObligatorio(tipoComentario) || getValue().trim().length()!=0) ? getValue().trim().length()>=pregunta.getLargoMinimo() : true;
		return true;
	}
	@Override
	public boolean isNotEmpty() {
		// Uses the type-free isObligatorio, unlike isValido, so the mandatory rule here can differ
		// from the one used in validation.
		if(telefonoTxt.getText().toString().trim().length()==0 && pregunta.isObligatorio())
			return false;
		return true;
	} 
	@Override
	public void setErroneo() {
		// An empty message still shows the error icon on the field; passing null clears it.
		telefonoTxt.setError("");
	}
	@Override
	public void setNormal() {
		telefonoTxt.setError(null);
	}
	@Override
	public PreguntaAbiertaDTO getPreguntaAbierta(){
		return pregunta;
	}

	@Override
	public void setFocusListener(View.OnFocusChangeListener focusListener) {
		telefonoTxt.setOnFocusChangeListener(focusListener);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

}
