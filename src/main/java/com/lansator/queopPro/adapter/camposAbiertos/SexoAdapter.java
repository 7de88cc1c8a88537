/*
 * Shows a choice between two images, for the options Constantes.opcionHombre and
 * Constantes.opcionMujer, plus an error indicator, inside a horizontal LinearLayout. Tapping an
 * image runs the inner click listener, which stores the option in the sexo field and swaps both
 * images to show the selection. The icon set, 1 or 2, comes from the current survey held by the
 * Session application object and is fixed at construction. The field takes no focus, so the focus
 * methods return fixed answers, and errors are shown by making the indicator visible instead of
 * calling setError.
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

public class SexoAdapter implements CamposAbiertosLayoutInterface {

    private PreguntaAbiertaDTO pregunta;
    private Context context;
    private ImageView hombre;
    private ImageView mujer;
    private ImageView imgError;
    private LinearLayout linearContenedor;
    /**
     * 0 means nothing has been picked yet; otherwise it holds the option constant of the last
     * tapped image.
     */
    private int sexo=0;
    private int cantidadDeFocos=1;

    public SexoAdapter (Context context, PreguntaAbiertaDTO pregunta){
        this.context=context;
        this.pregunta=pregunta;

        this.hombre =new ImageView(this.context);
        this.mujer =new ImageView(this.context);
        this.imgError=new ImageView(this.context);

        // Both images share one params object with weight 1, so they split the row evenly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth),LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight=1;
        this.hombre.setLayoutParams(lp);
        this.mujer.setLayoutParams(lp);

        // The cast requires the application context to be a Session.
        EncuestaDTO e= ((Session) context.getApplicationContext()).getEncuestaActual();
        // Icon types other than 1 or 2 leave both images without a drawable.
        if (e.getTipoIconos()==1) {
            this.hombre.setImageResource(R.drawable.hombre);
            this.mujer.setImageResource(R.drawable.mujer);
        }else if (e.getTipoIconos()==2) {
            this.hombre.setImageResource(R.drawable.hombre_v2);
            this.mujer.setImageResource(R.drawable.mujer_v2);
        }

        // Loads the platform's own input-error drawable by name from the system resources.
        this.imgError.setImageResource(Resources.getSystem().getIdentifier("indicator_input_error", "drawable", "android"));

        // Each listener captures its option and the icon type once, at construction.
        this.hombre.setOnClickListener(new CambiarSexoOnClickListener(Constantes.opcionHombre,e.getTipoIconos()));
        this.mujer.setOnClickListener(new CambiarSexoOnClickListener(Constantes.opcionMujer,e.getTipoIconos()));
        // INVISIBLE keeps the indicator's space in the layout, so showing it later does not shift
        // the images.
        this.imgError.setVisibility(View.INVISIBLE);

        this.linearContenedor=new LinearLayout(this.context);
        // The container takes the table width and wraps its height.
        TableRow.LayoutParams lpEditText = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.anchoTablaCamposAbiertos),TableRow.LayoutParams.WRAP_CONTENT);
        this.linearContenedor.setLayoutParams(lpEditText);
        this.linearContenedor.setOrientation(LinearLayout.HORIZONTAL);

        this.linearContenedor.addView(this.hombre);
        this.linearContenedor.addView(this.mujer);
        this.linearContenedor.addView(this.imgError);

    }


    @Override
    public View getView() {
        return this.linearContenedor;
    }

    @Override
    public String getValue() {
        // Example: after a tap, this returns the chosen option constant as text; with nothing
        // chosen it returns "".
        String value=String.valueOf(sexo);
        if (sexo==0) value="";
        return value;
    }

    @Override
    public int getCountUsedFocus() {
        return this.cantidadDeFocos;

    }
    @Override
    public boolean cambiarFoco() {
        //siempre reTorna false porque este campo no se puede enfocar
        return false;

    }

    @Override
    public boolean hasFocus() {
        // Returns true whatever the state, since no focusable view stands behind this field.
        return true;

    }

    @Override
    public boolean isValido() {
        return this.isValido(TipoComentario.Ninguno);
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario) {
        if (pregunta.isValidar()){  //si la pregunta debe ser validad

            // A mandatory or already answered question goes on to the check, while an optional,
            // unanswered one is accepted.
            if (pregunta.isObligatorio(tipoComentario) || (!pregunta.isObligatorio(tipoComentario) && sexo!=0)){   //si la pregunta era obligatorio o pude dejarla vacia
                // Only positive values count as a choice, so a mandatory question with sexo 0 is
                // invalid.
                if (sexo>0)  //se debe validar que se haya elegido algo
                    return true;
                else
                    return false;
            }
        }

        return true;
    }

    @Override
    public boolean isNotEmpty() {
        // Uses the no-argument isObligatorio, unlike isValido.
        if ((sexo!=0 ) || !pregunta.isObligatorio() ) return true;
        else return false;
    }

    @Override
    public void setErroneo() {
        // The error state is shown through the extra image rather than through setError.
        this.imgError.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNormal() {
        this.imgError.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener event) {
        //No hago nada, porque el campo no se puede enfocar
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }


    class CambiarSexoOnClickListener implements View.OnClickListener{
        private int sexoValue;
        private int tipoDibujo=1; //Indica q dibujos se van a utilizar parar la encuesta 1=Los actuales , 2= Los dibujos v2

        public CambiarSexoOnClickListener (int sexoVal, int tipoDibujo){
            this.sexoValue=sexoVal;
            this.tipoDibujo=tipoDibujo;
        }
        @Override
        public void onClick(View view) {
            // Writes the outer adapter's field, so getValue and isValido see the choice at once.
            sexo =sexoValue;
            // The selected image gets its _sel drawable and the other goes back to normal; a value
            // that matches neither constant leaves both images as they are.
            if (sexo==Constantes.opcionHombre){
                if (this.tipoDibujo==1){
                    hombre.setImageResource(R.drawable.hombre_sel);
                    mujer.setImageResource(R.drawable.mujer);}
                else if (this.tipoDibujo==2){
                    hombre.setImageResource(R.drawable.hombre_sel_v2);
                    mujer.setImageResource(R.drawable.mujer_v2);
                }
            }else if (sexo==Constantes.opcionMujer) {
                if (this.tipoDibujo==1) {
                    hombre.setImageResource(R.drawable.hombre);
                    mujer.setImageResource(R.drawable.mujer_sel);
                }else if (this.tipoDibujo==2){
                    hombre.setImageResource(R.drawable.hombre_v2);
                    mujer.setImageResource(R.drawable.mujer_sel_v2);
                }
            }
        }
    }
}
