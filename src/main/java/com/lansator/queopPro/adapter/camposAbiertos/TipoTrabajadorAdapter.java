/*
 * Offers two clickable images as a choice between two worker types and keeps the chosen option's
 * constant as the field's value. Each image gets its own inner click listener that carries its
 * constant; a click stores that value and moves the selection border onto the clicked image. Both
 * images and a hidden error icon sit in a centered horizontal LinearLayout returned by getView.
 * The field never takes focus, always validates, and counts as empty only when nothing is chosen
 * and the question is mandatory.
 */
package com.lansator.queopPro.adapter.camposAbiertos;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;

public class TipoTrabajadorAdapter implements CamposAbiertosLayoutInterface{

	private PreguntaAbiertaDTO pregunta;
	private ImageView imgError;
    private Context context;
    private int cantidadDeFocos;
    private LinearLayout linearContenedor;
	/**
	 * An empty string means nothing is chosen yet; isNotEmpty depends on this starting value.
	 */
	private String tipoTrabajador = "";
	private ImageView minsur;
	private ImageView contratista;
	/**
	 * Non-static inner class, so each listener writes the adapter's tipoTrabajador and changes the
	 * backgrounds of its two images.
	 */
	class CambiarTipoTrabajadorOnClickListener implements View.OnClickListener{

		private String tipoTrabajadorValue; 
		
		public CambiarTipoTrabajadorOnClickListener(String tipoTrabajadorValue) {
			super();
			this.tipoTrabajadorValue = tipoTrabajadorValue;
		}

		@Override
		public void onClick(View v) {
			tipoTrabajador = tipoTrabajadorValue;
			// A value matching neither constant is still stored, but the backgrounds stay as they
			// were.
			if(tipoTrabajador.equals(Constantes.opcionMinsur)){
				minsur.setBackgroundResource(R.drawable.borde_negro_seleccionado);
				// Resource id 0 removes the background, clearing the border from the other image.
				contratista.setBackgroundResource(0);
			}else if(tipoTrabajador.equals(Constantes.opcionContratista)){
				minsur.setBackgroundResource(0);
				contratista.setBackgroundResource(R.drawable.borde_negro_seleccionado);
			}
		}
	}
	public TipoTrabajadorAdapter(Context context, PreguntaAbiertaDTO pregunta){
		cantidadDeFocos = 1;
		this.context = context;
		this.pregunta = pregunta;

		minsur = new ImageView(this.context);
		contratista = new ImageView(this.context);
		
		imgError = new ImageView(this.context);
		// One params object is shared by both images, giving each 10 px side margins and no extra
		// weight.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight=0;
		params.setMargins(10, 0, 10, 0);
		minsur.setLayoutParams(params);
		contratista.setLayoutParams(params);
		
		((Session)context.getApplicationContext()).getEncuestaActual();
minsur.setImageResource(R.drawable.trabajador_minsur);
contratista.setImageResource(R.drawable.trabajador_empresa_contratista);
// Finds the platform's input-error drawable by name; getIdentifier returns 0 when no such drawable
// exists.
imgError.setImageResource(Resources.getSystem().getIdentifier("indicator_input_error", "drawable","android"));

minsur.setOnClickListener(new CambiarTipoTrabajadorOnClickListener(Constantes.opcionMinsur));
contratista.setOnClickListener(new CambiarTipoTrabajadorOnClickListener(Constantes.opcionContratista));
		
		// INVISIBLE rather than GONE keeps the icon's space reserved, so showing it in setErroneo
		// does not shift the images.
		imgError.setVisibility(View.INVISIBLE);
		
		linearContenedor = new LinearLayout(this.context);
		linearContenedor.setGravity(Gravity.CENTER);
		linearContenedor.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
		linearContenedor.setOrientation(LinearLayout.HORIZONTAL);
minsur.setPadding(10, 10, 10, 10);
contratista.setPadding(10, 10, 10, 10);
		linearContenedor.addView(minsur);
		linearContenedor.addView(contratista);
		linearContenedor.addView(imgError);
	}
	
	@Override
	public View getView() {
		return linearContenedor;
	}
	@Override
	public String getValue() {
		return tipoTrabajador;
	}
	@Override
	public int getCountUsedFocus() {
		return cantidadDeFocos;
	}
	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}
	@Override
	public boolean isValido(TipoComentario tipoComentario) {		
		// Always true; a missing mandatory choice is reported only through isNotEmpty.
		return true;
	}
	@Override
	public boolean isNotEmpty() {
		if(tipoTrabajador.equals("") && pregunta.isObligatorio())
			return false;
		return true;
	} 
	@Override
	public void setErroneo() {
		imgError.setVisibility(View.VISIBLE);
	}
	@Override
	public void setNormal() {
		imgError.setVisibility(View.INVISIBLE);
	}
	@Override
	public PreguntaAbiertaDTO getPreguntaAbierta(){
		return pregunta;
	}

	@Override
	public boolean cambiarFoco() {
		// Returns false because this field has no focusable view, matching isFocusable.
		return false;
	}

	@Override
	public void setFocusListener(View.OnFocusChangeListener focusListener) {
		//No se requiere
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	public boolean hasFocus() {
		// Reports focus as held even though the images never take it.
		return true;
	}

}
