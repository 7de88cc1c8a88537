/*
 * Presents a yes/no choice as two images, plus an error indicator, in a horizontal LinearLayout. A
 * tap stores Constantes.btnSiAcepto or Constantes.btnNoAcepto in the siono string and switches
 * both images to their checked or unchecked drawables; an empty string means unanswered. getValue,
 * isValido and isNotEmpty all read that string. Like the sexo field, it takes no focus and marks
 * errors by showing the indicator image.
 */
package com.lansator.queopPro.adapter.camposAbiertos;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;

public class SionoAdapter implements CamposAbiertosLayoutInterface{

    private PreguntaAbiertaDTO pregunta;
    private Context context;
    private ImageView btnSi;
    private ImageView btnNo;
    private ImageView imgError;
    private LinearLayout linearContenedor;
    /**
     * Stays empty until a button is tapped.
     */
    private String siono ="";
    private int cantidadDeFocos=1;

    public SionoAdapter (Context context, PreguntaAbiertaDTO pregunta){
        this.context=context;
        this.pregunta=pregunta;
        this.btnSi =new ImageView(this.context);
        this.btnNo =new ImageView(this.context);
        this.imgError=new ImageView(this.context);

        // The images share these params, each with weight 1, so they split the width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth),LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight=1;
        this.btnSi.setLayoutParams(lp);
        this.btnNo.setLayoutParams(lp);

        // The application context must be a Session; the survey supplies the icon type handed to
        // each listener.
        EncuestaDTO e= ((Session) context.getApplicationContext()).getEncuestaActual();

        // Both images start unchecked, whatever the survey's icon type.
        this.btnSi.setImageResource(R.drawable.si_check_false);
        this.btnNo.setImageResource(R.drawable.no_check_false);


        this.imgError.setImageResource(Resources.getSystem().getIdentifier("indicator_input_error", "drawable", "android"));

        this.btnSi.setOnClickListener(new CambiarSioNoOnClickListener(Constantes.btnSiAcepto,e.getTipoIconos()));
        this.btnNo.setOnClickListener(new CambiarSioNoOnClickListener(Constantes.btnNoAcepto,e.getTipoIconos()));
        this.imgError.setVisibility(View.INVISIBLE);

        this.linearContenedor=new LinearLayout(this.context);
        // The 80 is in pixels, as TableRow.LayoutParams takes pixel sizes.
        TableRow.LayoutParams lpEditText = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.anchoTablaCamposAbiertos),80);
        this.linearContenedor.setLayoutParams(lpEditText);
        this.linearContenedor.setOrientation(LinearLayout.HORIZONTAL);

        this.linearContenedor.addView(this.btnSi);
        this.linearContenedor.addView(this.btnNo);
        this.linearContenedor.addView(this.imgError);


    }

    @Override
    public View getView() {
        return this.linearContenedor;
    }

    @Override
    public String getValue() {
        // Returns the stored constant, or "" before any tap.
        String value= String.valueOf(siono);
        if (siono.isEmpty()) value="";
        return value;
    }

    @Override
    public int getCountUsedFocus() {
        return this.cantidadDeFocos;

    }

    @Override
    public boolean isValido() {
        return this.isValido(TipoComentario.Ninguno);
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario) {
        if (pregunta.isValidar()){  //si la pregunta debe ser validad

            // An optional, unanswered question is accepted without further checks.
            if (pregunta.isObligatorio(tipoComentario) || (!pregunta.isObligatorio(tipoComentario) && !siono.isEmpty())){   //si la pregunta era obligatorio o pude dejarla vacia
                // For a mandatory question, an empty siono makes the answer invalid.
                if (!siono.isEmpty())  //se debe validar que se haya elegido algo
                    return true;
                else
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean isNotEmpty() {
        // True once either button has been tapped, or when the question is not mandatory.
        if ((!siono.isEmpty()) || !pregunta.isObligatorio() ) return true;
        else return false;
    }

    @Override
    public void setErroneo() {
        // The indicator image shows the error, and setNormal hides it again with INVISIBLE so the
        // layout keeps its size.
        this.imgError.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNormal() {
        this.imgError.setVisibility(View.INVISIBLE);

    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }

    @Override
    public boolean cambiarFoco() {
        //siempre reTorna false porque este campo no se puede enfocar
        return false;
    }

    @Override
    public boolean hasFocus() {
        return true;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener event) {
        //No hago nada, porque el campo no se puede enfocar

    }


    class CambiarSioNoOnClickListener implements View.OnClickListener{
        private String aceptoValue;
        private int tipoDibujo=1; //Tipo de iconos de la encuesta

        public CambiarSioNoOnClickListener (String aceptoVal, int tipoDibujo){
            this.aceptoValue=aceptoVal;
            this.tipoDibujo=tipoDibujo;
        }
        @Override
        public void onClick(View view) {
            // Sets the adapter's field, so later getValue calls return this constant.
            siono =aceptoValue;
            // The tapped choice gets its _true drawable and the other its _false one; equals is
            // used because the values are strings.
            if (siono.equals(Constantes.btnSiAcepto)){
                btnSi.setImageResource(R.drawable.si_check_true);
                btnNo.setImageResource(R.drawable.no_check_false);

            }else if (siono.equals(Constantes.btnNoAcepto)) {
                btnSi.setImageResource(R.drawable.si_check_false);
                btnNo.setImageResource(R.drawable.no_check_true);
            }
        }
    }



}
