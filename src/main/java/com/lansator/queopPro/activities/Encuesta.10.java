package com.lansator.queopPro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;

/**
 * Survey screen. alertaOmitirDatos keeps the last validation dialog that was shown.
 */
public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {
    private Session sesion;
    private RespuestaDTO respuestaActual = null;                    // La instancia de la resupesta actual
    private AlertDialog alertaOmitirDatos = null;


    // Clase para manejar con los click del comentario
    class GuardarCamposAbiertosClickListener extends BaseCamposAbiertosClickListener {

        // Retorna true si las preguntas son validas, sino marca las erroneas y retorna false
        private boolean validarObligatoriosPorTipo() {
            boolean valida = true;
            String preguntaError = null;
            for(int i=0; i<camposView.size(); i++) {
                CamposAbiertosLayoutInterface cali = camposView.get(i);
                PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                // The obligatorio flag is set here only for this check and reset to false at the
                // end of the loop body. Fields that are already obligatorio are skipped by this
                // loop, and their flag is left as it was.
                if(!cali.getPreguntaAbierta().isCampoInicial() && !preguntaAbierta.isObligatorio()) {
                    // A comment type other than 1, 2 or 3 leaves obligatorio false, so no field
                    // becomes required.
                    switch(respuestaActual.getTipoComentario()) {
                        case 1 :        // Felicitaciones
                            preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioFelicitacion());
                            break;
                        case 2 :        // Sugerencias
                            preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioSugerencia());
                            break;
                        case 3 :        // Reclamos
                            preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioReclamo());
                            break;
                    }
                    if(preguntaAbierta.isObligatorio()) {
                        if(!cali.isValido()) {
                            // Muestra como mal formado
                            cali.setErroneo();
                            // Only the first failing question is named in the message, even though
                            // every failing field is marked.
                            if(preguntaError == null) {
                                preguntaError = preguntaAbierta.getPregunta();
                            }
                            valida = false;
                        }
                    }
                    // The reset keeps the comment-type requirement from carrying over into later
                    // validations.
                    preguntaAbierta.setObligatorio(false);
                }
            }
            if(!valida) {
                // A mostrar errores
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                // Language 0 is Spanish, 1 is English and 2 is Portuguese. Any other value leaves
                // the dialog without a message.
                switch(sesion.getEncuestaActual().getIdioma()) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), preguntaError));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), preguntaError));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), preguntaError));
                        break;
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // This holds only the most recently shown dialog. Each validation failure replaces
                // it.
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
            }
            return valida;
        }

        /**
         * Checks the open fields that the NPS score band requires. It marks the missing ones and
         * offers to drop the NPS comment and continue.
         */
        private boolean verificarObligatoriosNPS() {
            boolean valida = true;

            // The NPS checks run only when an NPS answer exists with a value of 0 or more.
            // Otherwise the result is true and no dialog is shown.
            if(respuestaActual.getRespuestaNps() != null && respuestaActual.getRespuestaNps().getValor() >= 0) {
                String comentarioNps = "";
            /* Si NPS comentario */
                if(respuestaActual.getRespuestaNps() != null && respuestaActual.getRespuestaNps().getComentario() != null) {
                    comentarioNps = respuestaActual.getRespuestaNps().getComentario();
                }
                for (int i = 0; i < camposView.size(); i++) {
                    boolean validarObligatorios = false;
                    CamposAbiertosLayoutInterface cali = camposView.get(i);
                    PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                    if (!cali.getPreguntaAbierta().isCampoInicial()) {
                        // NPS-based required fields apply only when the NPS comment is non-empty.
                        // With an empty or null comment, only the list and empty checks run, and
                        // they never fail on their own.
                        if (comentarioNps.length() > 0) {
                            // Score bands: 0 to 6 uses isObligatorioDetNps, 7 to 8 uses
                            // isObligatorioNeuNps, and above 8 uses isObligatorioProNps. For
                            // example, a score of 7 makes the field required only if
                            // isObligatorioNeuNps is true.
                            if (respuestaActual.getRespuestaNps().getValor() >= 0 && respuestaActual.getRespuestaNps().getValor() <= 6) {
                                validarObligatorios = preguntaAbierta.isObligatorioDetNps();
                            } else if (respuestaActual.getRespuestaNps().getValor() >= 7 && respuestaActual.getRespuestaNps().getValor() <= 8) {
                                validarObligatorios = preguntaAbierta.isObligatorioNeuNps();
                            } else if (respuestaActual.getRespuestaNps().getValor() > 8) {
                                validarObligatorios = preguntaAbierta.isObligatorioProNps();
                            }
                        }

                        //Si es lista y el valor pregunta es por defecto avisará cliente no selecciono alguna lista
                        boolean validacionLista = listaVacia(preguntaAbierta.getTipoPregunta(),cali.getValue());

                        // A list still showing its default option counts the same as an empty
                        // value.
                        if (validarObligatorios && (cali.getValue() == null || cali.getValue().equals("") || validacionLista )) {
                            cali.setErroneo();
                            valida = false;
                        }
                    }
                }


                // The dialog does not block, so this method returns false straight away. Moving on
                // only happens later, from the negative button.
                if (!valida) {
                    // A mostrar errores
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Error");
                    // The positive button carries the cancel text and only closes the dialog,
                    // while the negative button carries the confirm text and is the one that
                    // discards the NPS comment and moves on. Spanish labels stay when the language
                    // is 0 or any other value.
                    int botonAceptar = R.string.cancelar_es;
                    int botonCancelar = R.string.confirmar_es;
                    switch (sesion.getEncuestaActual().getIdioma()) {
                        case 0:{
                            builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su comentario escrito NO SERÁ GUARDADO");
                            break;
                        }
                        case 1:{
                            builder.setMessage("Please complete required field (s). If you skip this information, your answer WILL NOT BE SAVED");
                             botonAceptar = R.string.cancelar_eng;
                             botonCancelar = R.string.confirmar_eng;
                            break;
                        }
                        case 2:{
                            builder.setMessage("Sua informação é requerida. Por favor complete.");
                             botonAceptar = R.string.cancelar_pt;
                             botonCancelar = R.string.confirmar_pt;
                            break;
                        }
                    }

                    builder.setPositiveButton(botonAceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;                     // Termina el click del boton
                        }
                    });
                    builder.setNegativeButton(botonCancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Aquí se quita lo que se había escrito anteriormente en el comentario NPS
                            respuestaActual.getRespuestaNps().setComentario("");
                            // Order matters here: the fields are validated before they are saved,
                            // and the terms are checked after that. Any failure returns before
                            // avanzar(1), so the page does not change.
                            if(!validarCampos()) return;
                            guardarCamposAbiertos();
                            if(!VerificarTerminos()) return;
                            // Avanza pagina
                            avanzar(1);
                        }
                    });
                    alertaOmitirDatos = builder.create();
                    alertaOmitirDatos.show();

                }else{
                    // This runs only when no field is missing. This second pass checks isValido on
                    // the fields that the score band makes required.
                    valida = validarObligatoriosNPS();
                }

            }

            return valida;

        }

        /**
         * Same approach as validarObligatoriosPorTipo, but the requirement comes from the NPS
         * score band instead of the comment type.
         */
        private boolean validarObligatoriosNPS() {
            boolean valida = true;
            String preguntaError = null;
            for(int i=0; i<camposView.size(); i++) {
                CamposAbiertosLayoutInterface cali = camposView.get(i);
                PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                if(!cali.getPreguntaAbierta().isCampoInicial()&& !preguntaAbierta.isObligatorio()) {
                    // A score below 0 matches no band, so obligatorio stays false.
                    if(respuestaActual.getRespuestaNps().getValor() >= 0 && respuestaActual.getRespuestaNps().getValor() <= 6) {
                        preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioDetNps());
                    } else if(respuestaActual.getRespuestaNps().getValor() >= 7 && respuestaActual.getRespuestaNps().getValor() <= 8) {
                        preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioNeuNps());
                    } else if(respuestaActual.getRespuestaNps().getValor() > 8) {
                        preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioProNps());
                    }
                    if(preguntaAbierta.isObligatorio()) {
                        if(!cali.isValido()) {
                            // Muestra como mal formado
                            cali.setErroneo();
                            if(preguntaError == null) {
                                preguntaError = preguntaAbierta.getPregunta();
                            }
                            valida = false;
                        }
                    }
                    preguntaAbierta.setObligatorio(false);
                }
            }
            if(!valida) {
                // A mostrar errores
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                switch(sesion.getEncuestaActual().getIdioma()) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), preguntaError));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), preguntaError));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), preguntaError));
                        break;
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
            }
            return valida;
        }

        /**
         * Every non-initial field must be non-empty, whether or not it is required. Format is
         * checked only once all of them are filled.
         */
        private boolean verificarGeneral() {
            boolean valida = true;
            String preguntaError = null;

            for(int i=0; i<camposView.size(); i++) {
                CamposAbiertosLayoutInterface cali = camposView.get(i);
                PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                if(preguntaAbierta.isObligatorio());
                if(!cali.getPreguntaAbierta().isCampoInicial() && !cali.isNotEmpty()) {
                    // Muestra como mal formado
                    cali.setErroneo();
                    if(preguntaError == null) {
                        preguntaError = preguntaAbierta.getPregunta();
                    }
                    valida = false;
                }
            }
            if(!valida) {
                // A mostrar errores
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                switch(sesion.getEncuestaActual().getIdioma()) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_es), preguntaError));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_eng), preguntaError));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_pt), preguntaError));
                        break;
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
                return valida;
            } else {
                // This second dialog appears only when no field was empty, so at most one dialog
                // is shown per call.
                return validarObligatoriosGeneral();
            }
        }

        /**
         * Checks the format of every non-initial field with isValido, whatever its obligatorio
         * flag.
         */
        private boolean validarObligatoriosGeneral() {
            boolean valida = true;
            String preguntaError = null;

            for(int i=0; i<camposView.size(); i++) {
                CamposAbiertosLayoutInterface cali = camposView.get(i);
                PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                if(preguntaAbierta.isObligatorio()) ;
                if(!cali.getPreguntaAbierta().isCampoInicial() && !cali.isValido()) {
                    // Muestra como mal formado
                    cali.setErroneo();
                    if(preguntaError == null) {
                        preguntaError = preguntaAbierta.getPregunta();
                    }
                    valida = false;
                }
            }
            if(!valida) {
                // A mostrar errores
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                switch(sesion.getEncuestaActual().getIdioma()) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), preguntaError));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), preguntaError));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), preguntaError));
                        break;
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
            }
            return valida;
        }

        // Una lista (tipo 4) cuenta como vacia si sigue con la opcion por defecto
        private boolean listaVacia(int tipoPregunta, String valor) {
            // Only type 4 questions can count as empty. Every other type returns false.
            boolean vacia = false;
            if(tipoPregunta == 4) {
                try {
                    // The prefixes cover the Spanish, Portuguese and English default options. A
                    // null value throws here, is caught, and counts as not empty.
                    if (valor.startsWith("Seleccione") || valor.startsWith("Selecione") || valor.startsWith("Select")) vacia = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return vacia;
        }

    }// Fin GuardarCamposAbiertosClickListener

}// Fin Clase Encuesta
