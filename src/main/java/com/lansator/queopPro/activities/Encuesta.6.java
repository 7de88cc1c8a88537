package com.lansator.queopPro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dboJSON.AlarmaEncuestaJSON;
import com.lansator.queopPro.dboJSON.exception.LoginJSONException;
import com.lansator.queopPro.dto.AlarmaDTO;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.helper.FileUtils;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {

    protected PowerManager.WakeLock wakelock;

    private int actual = 0;

    private FrameLayout encuestaFrameLayout;

    private RespuestaDTO respuestaActual = null;

    private boolean hayMovimiento = false;
    private Handler handler = new Handler();
    /**
     * A single shared instance, so removeCallbacks in the runnable matches what was posted.
     */
    private EncenderPantallaRunnable encenderPantallaRunnable = new EncenderPantallaRunnable();

    private int heightPixels;
    private int widthPixels;

    private boolean isSeleccionaBienvenida = false;
    private boolean isBienvenida = false;
    private boolean isCargoImagen = false;

    private String crearBotonesEstandarDinamicos(EncuestaDTO encuesta, LinearLayout layoutContenedorBotones, TextView numComentario) {

        final int idioma = encuesta.getIdioma();
        obtenerSufijoIdioma(idioma);

        //Manejo de idiomas para los textos y las imagenes
        String textoOpcionFelicitacion;
        String strOmitir;
        String strSugerencia;
        String strReclamo;
        String sufijoRecurso;
        // 1 is English, 2 and 4 Portuguese, anything else Spanish. Drawable names are built from
        // the suffix, e.g. btn_reclamo_eng_v2.
        if (idioma == 1) {
            textoOpcionFelicitacion = getString(R.string.felicitacion_eng);
            sufijoRecurso = "eng_v2";
            strOmitir = "btn_omitir_eng";
            strSugerencia = getString(R.string.sugerencia_eng);
            strReclamo = getString(R.string.reclamo_eng);
        } else if (idioma == 2 || idioma == 4) {
            textoOpcionFelicitacion = getString(R.string.felicitacion_pt);
            sufijoRecurso = "pt";
            strOmitir = "btn_omitir_pt";
            strSugerencia = getString(R.string.sugerencia_pt);
            strReclamo = getString(R.string.reclamo_pt);
        } else {
            textoOpcionFelicitacion = getString(R.string.felicitacion);
            sufijoRecurso = "es";
            strOmitir = "btn_omitir_es";
            strSugerencia = getString(R.string.sugerencia);
            strReclamo = getString(R.string.reclamo);
        }

        //Creamos los parametros de layout para estos botones
        TableRow.LayoutParams lpButton = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        int margenBtnComentarios = (int) getBaseContext().getResources().getDimension(R.dimen.margenBtnComentarios);
        lpButton.setMargins(margenBtnComentarios, margenBtnComentarios, margenBtnComentarios, margenBtnComentarios);

        Button okButton1 = new Button(this);
        okButton1.setLayoutParams(lpButton);
        okButton1.setBackgroundResource(obtenerRecursoDrawable("btn_felicitaciones_" + sufijoRecurso));
        okButton1.setOnClickListener(new ElegirComentarioClickListener(encuesta.getIdioma(), 1, Constantes.opcionFelicitacion, textoOpcionFelicitacion, numComentario, this));
        layoutContenedorBotones.addView(okButton1);

        Button okButton2 = new Button(this);
        okButton2.setLayoutParams(lpButton);
        okButton2.setBackgroundResource(obtenerRecursoDrawable("btn_sugerencia_" + sufijoRecurso));
        okButton2.setOnClickListener(new ElegirComentarioClickListener(encuesta.getIdioma(), 2, Constantes.opcionSugerencia, strSugerencia, numComentario, this));
        layoutContenedorBotones.addView(okButton2);

        Button okButton3 = new Button(this);
        okButton3.setLayoutParams(lpButton);
        okButton3.setBackgroundResource(obtenerRecursoDrawable("btn_reclamo_" + sufijoRecurso));
        okButton3.setOnClickListener(new ElegirComentarioClickListener(encuesta.getIdioma(), 3, Constantes.opcionReclamo, strReclamo, numComentario, this));
        layoutContenedorBotones.addView(okButton3);

        TableRow.LayoutParams lpButton2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Only the skip button gets a separate left margin. The three comment buttons share the
        // same layout params.
        lpButton2.setMargins((int) getBaseContext().getResources().getDimension(R.dimen.margenBotonOmitirComentario), margenBtnComentarios, margenBtnComentarios, margenBtnComentarios);

        Button okButton4 = new Button(this);
        okButton4.setLayoutParams(lpButton2);
        okButton4.setBackgroundResource(obtenerRecursoDrawable(strOmitir));
        // Skipping the comment advances two steps.
        okButton4.setOnClickListener(new AvanzarClickListener(2));
        layoutContenedorBotones.addView(okButton4);

        return strSugerencia;

    }

    //Si se logra descargar la imagen y guardar en el dispositivo retorna el nombre del archivo para poder visualizarlo
    //de lo contrario devuelve null
    private String downloadImage(String rutaImagen, String nombreArchivoFinal){

        Log.i("imgLayout",rutaImagen);

        // isCargoImagen marks that the attempt has ended, not that it succeeded. It becomes true
        // on both exits, and failure is told apart only by the null return.
        isCargoImagen = false;
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {

            URL url = new URL(rutaImagen);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.setConnectTimeout(Constantes.timeoutConection * 1000);

            //Directorio interno de archivos de la app
            File sdCard = getFilesDir();
            // The body is written to a .tmp file first, so the file shown on screen is replaced
            // only after the whole image has arrived; a failed transfer leaves the previous image
            // in place.
            File fileTemporal = new File(sdCard, nombreArchivoFinal + ".tmp");
            File fileOriginal = new File(sdCard, nombreArchivoFinal);

            Log.i("queop almacenar en", fileOriginal.getAbsolutePath());

            connection.connect();

            // The cached copy is named after the Last-Modified header, e.g.
            // logo.png.1700000000000. HttpURLConnection reports 0 when the header is missing, so
            // such responses all share the suffix .0.
            Log.i("Version File", String.valueOf(connection.getLastModified()));
            //consultamos si tenemos ya esta version
            File fileVersion = new File(sdCard, nombreArchivoFinal + "." + connection.getLastModified());

            //Si existe no descargamos el archivo solamente lo copiamos al nombre original para verlo.
            if (fileVersion.exists()) {

                // A cached copy of this version exists, so the image is not downloaded again; it
                // is only copied back under the name that is displayed.
                if (fileOriginal.exists()) {
                    //borramos el archivo original
                    fileOriginal.delete();
                }
                //copiamos el archivo con la versión al nombre original
                FileUtils.copy(fileVersion, fileOriginal);


                Log.i("Descargando", "No descargara porque existe esta version del archivo");
            } else {

                Log.i("Descargando", rutaImagen);

                input = connection.getInputStream();

                output = new FileOutputStream(fileTemporal);

                byte data[] = new byte[1024];
                int count;
                // The loop stops when read returns -1 at end of stream (or 0), writing only the
                // bytes actually read into the 1 KB buffer.
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }

                Log.i("Fin descarga", rutaImagen);

                //Borramos el archivo que habia
                fileOriginal.delete();

                //Renombramos el temporal
                fileTemporal.renameTo(fileOriginal); //renombra temporal a original
                //copiamos el archivo conservando una version
                FileUtils.copy(fileOriginal, fileVersion);
            }

            isCargoImagen = true;
            return nombreArchivoFinal;

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            // Streams and the connection are released on every path, and close errors are ignored
            // so they cannot replace the original outcome.
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        // Reached only after an exception. The flag is still set so the attempt counts as
        // finished, and null reports the failure.
        isCargoImagen = true;
        return null;
    }
    private class PreparaEncuestaAsyncTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private EncuestaDTO encuesta;

        public PreparaEncuestaAsyncTask(Context context) {
            this.context = context;
            this.encuesta = ((Session) context.getApplicationContext()).getEncuestaActual();
        }

        @Override
        protected String doInBackground(Void... params) {

            //Se descargan los background de bienvenida
            if(encuesta.isBienvenida()){

                //Solo con tipo de bienvenida 2 se descarga la imagen
                if(encuesta.getTipoBienvenida()==2){

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int widthPx = metrics.widthPixels;
                    int heighPx = metrics.heightPixels;

                    // Width and height in inches give a rounded diagonal: 1280x800 at 160 dpi is 8
                    // x 5 in, sqrt(89) ≈ 9.43, so 9.
                    float wi = (float) widthPx / (float) metrics.densityDpi;
                    float hi = (float) heighPx / (float) metrics.densityDpi;
                    double screenDiagonal = Math.round(Math.sqrt(wi * wi + hi * hi));


                    // The image is requested per survey and screen size, e.g. 15_9.png, and saved
                    // locally under the same name.
                    String ruta = Constantes.dirImgBienvenida+encuesta.getIdEncuesta()+"_"+(int) screenDiagonal+".png";
                    String destino = encuesta.getIdEncuesta()+"_"+(int) screenDiagonal+".png";
                    // The returned name is ignored. onPostExecute always receives null and loads
                    // the welcome image by checking the same conditions again.
                    downloadImage(ruta,destino);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String destino) {

            //Se descargan los background de bienvenida
            if(encuesta.isBienvenida()) {

                //Solo con tipo de bienvenida 2 se descarga la imagen
                if (encuesta.getTipoBienvenida() == 2) {
                    cargarImagenBienvenida();
                }
            }

        }
    }

    private void startActualizacion(){

        Intent intent = new Intent(this, ActualizaApp.class);

        try{
            // Releasing a wake lock that is not held throws, so any error is ignored and the
            // update still starts.
            wakelock.release();
        }catch (Exception ignored){}

        startActivity(intent);
        finish();

    }

    private boolean terminoReiniciarEncuesta = false;
    private boolean terminoDescargaEncuesta = false;
    private boolean terminoActualizaDatos = false;

    private void postActualizaEncuesta(){
        this.terminoDescargaEncuesta = true;
        finalizarActivity();
    }

    private void postActualizaDatos(){
        this.terminoActualizaDatos = true;
        finalizarActivity();
    }

    /**
     * Both the survey reset and the survey download must be done, and whichever finishes second
     * triggers the finish. terminoActualizaDatos is set but not checked here, so the data update
     * never holds the activity open.
     */
    private void finalizarActivity(){

        //Solo cuando termino de reiniciarse la encuesta y de descargarse
        //podremos terminar este activity.
        if(terminoReiniciarEncuesta && terminoDescargaEncuesta){

            // The flag is set before finalizar() so it is already true when the activity goes
            // away.
            permitePausarApp = true;

            finalizar();

        }

    }

    private boolean permitePausarApp;

    private void abreUrlRedireccion(String url, String token){
        Log.w("REDIR","Vamos a abrir URL "+url);

        //abrir un visor con la url para el respondente
        permitePausarApp = true;
        Intent webviewIntent = new Intent(this, WebviewActivity.class);
        webviewIntent.putExtra("url",url);
        webviewIntent.putExtra("token",token);
        startActivity(webviewIntent);
    }


    class AvanzarClickListener implements View.OnClickListener{

        private int cantidad;
        private int actualAux = 0;
        private int control;

        public AvanzarClickListener(int cantidad){
            this.cantidad = cantidad;
        }

        public AvanzarClickListener(int cantidad, int control){
            this.cantidad = cantidad;
            this.control = control;
        }

        public AvanzarClickListener(int cantidad, int actualAux, int control){
            this.cantidad = cantidad;
            this.actualAux = actualAux;
            this.control = control;
        }

        public void onClick(View v) {

            hayMovimiento = true;

            LinearLayout linearLogo = encuestaFrameLayout.findViewById(R.id.linearLogo);
            linearLogo.setVisibility(View.VISIBLE);

            // With NPS-first enabled, the survey position jumps to actualAux before avanzar runs,
            // so the step count is counted from there. If control is 0 (one-argument constructor),
            // the position is left unchanged.
            if (control > 0 && npsPrimeroActivado) {
                controlNpsPrimeroAvance = control;
                actual = actualAux;
            }

            // When the listener targets a specific question, its stored DC value is reset to "-1"
            // before advancing.
            if(actualAux>0){
                //Borramos valor que estuviera para esta respuesta
                respuestaActual.getRespuestaDc().setValor("-1");
            }

            ocultarTeclado();

            avanzar(cantidad);
        }
    }

    private int controlNpsPrimeroAvance = 0;
    private boolean npsPrimeroActivado = false;

    class CerrarDialogo implements Runnable {

        private AlertDialog dialog;

        public CerrarDialogo(AlertDialog dialog){
            this.dialog = dialog;
        }

        @Override
        public void run() {
            ocultarCuadroDialogo(dialog);
        }
    }


    class ReiniciaEncuestaRunnable implements Runnable {
        @Override
        public void run() {
            reiniciaEncuesta();
        }
    }

    private String obtenerSufijoIdioma(int idioma){
        String result;
        switch (idioma){
            case 1: //ingles
                result = "eng";
                break;
            case 2: //portugues
                result = "pt";
                break;
            // 4 maps to Portuguese, the same as 2.
            case 4:
                result = "pt";
                break;
            default: //espanol
                result = "es";
        }
        return result;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items shows an empty options menu.
        return true;
    }

    class OnFocusCamposAbiertosListener implements View.OnFocusChangeListener {

        private CamposAbiertosLayoutInterface campo;

        public OnFocusCamposAbiertosListener(CamposAbiertosLayoutInterface campo) {

            Log.w("FOCUS", "Foco en campo abierto, a ocultar UI");

            // The system UI is hidden once, when the listener is created, not on each focus
            // change.
            hideSystemUI();

            this.campo = campo;
        }


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both gaining and losing focus.
            campo.setNormal();
        }
    }

    class OcultarImgBienvenidaClickListener implements View.OnClickListener {

        private FrameLayout frameImg;
        private int flag;

        public OcultarImgBienvenidaClickListener(FrameLayout frameImg, int flag) {
            this.frameImg = frameImg;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {

            // Only the first tap on the welcome image counts, so repeated taps cannot run the
            // animation or avanzar(flag) twice.
            if(!isSeleccionaBienvenida) {

                isSeleccionaBienvenida = true;
                hayMovimiento = true;

                animar(frameImg, false);
                animar(encuestaFrameLayout, true);

                avanzar(flag);
            }
        }
    }

    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            hayMovimiento = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
    }

    /**
     * Every text change stage records activity.
     */
    class OnPressKeyListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            hayMovimiento = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            hayMovimiento = true;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hayMovimiento = true;
        }
    }

    class OnClickListenerHideKeyBoard implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.w("CLICK","click en OnClickListenerHideKeyBoard");
            ocultarTeclado();
        }

    }

    class EncenderPantallaRunnable implements Runnable {

        @Override
        public void run() {

            // The loop keeps itself alive only while the menu is hidden. Once the menu shows,
            // nothing here posts the runnable again.
            if(!isMenuVisible()){

                if(Constantes.fullScreenEnabled){
                    hideSystemUI();
                }

                // The lock is released and acquired again only if it is currently held. An unheld
                // lock is left alone.
                if (wakelock.isHeld()) {
                    wakelock.release();
                    Log.w("EncenderPantalla", "Adquiriendo pantalla");
                    wakelock.acquire();
                } else {
                    Log.w("EncenderPantalla", "La pantalla esta encendida");
                }
                // Removing pending copies first keeps at most one scheduled run of the 5000 ms
                // cycle.
                handler.removeCallbacks(encenderPantallaRunnable);
                handler.postDelayed(encenderPantallaRunnable, 5000);

            }

        }

    }

    class SubirAlarma extends AsyncTask<AlarmaDTO, Void, Void> {

        private Context context;

        public SubirAlarma(Context context){
            this.context = context;
        }

        @Override
        protected Void doInBackground(AlarmaDTO... alarmas) {
            try {
                // Only the first alarm passed is sent, and it must be there. A LoginJSONException
                // is only logged.
                AlarmaEncuestaJSON.alarmaEncuesta(alarmas[0], context);
            } catch (LoginJSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
