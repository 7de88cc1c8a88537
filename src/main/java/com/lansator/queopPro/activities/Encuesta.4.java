package com.lansator.queopPro.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dboJSON.AlarmaEncuestaJSON;
import com.lansator.queopPro.dboJSON.exception.LoginJSONException;
import com.lansator.queopPro.dto.AlarmaDTO;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopPro.helper.ImageHelper;
import com.lansator.queopPro.helper.Medio;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopPro.interfaces.LayoutEncuestaAdapterInterface;
import com.lansator.queopPro.receivers.NetworkStateReceiver;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {

	/**
	 * Index in listaVistas of the view currently shown.
	 */
	private int actual = 0;
	private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<LayoutEncuestaAdapterInterface>();
	private Session sesion;
	private PopupMenu menuEncuesta;
	private FrameLayout encuestaFrameLayout;
	private RespuestaDTO respuestaActual = null;
	private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos = new ArrayList<CamposAbiertosLayoutInterface>();
	private boolean hayMovimiento = false;
	private Handler handler = new Handler();
	private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
	public int NPS_DETRACTOR;
	public int NPS_NEUTRO;
	private Button menuBtn;

	// Control de animación
	private volatile boolean esEnMovimiento = false;
	/**
	 * A value of 0 means no animation has been started.
	 */
	private volatile long timestampInicioAnimacion = 0;

	private boolean isBienvenida = false;
	private boolean isCargoImagen = false;
	boolean esTimeout = true;
	private boolean npsPrimeroActivado = false;
	private int totalPreguntas = 0;
	private int controlNpsPrimeroAvance = 0;
	private boolean noRestarMostrar = false;

	private boolean hayClickEncuesta = false;
	/**
	 * -1 means the survey has no open-fields view.
	 */
	private int id_vista_campos_abiertos = -1;
	private boolean presenta_vista_campos_abiertos = false;

	private boolean esUltimoLayout = false;

	// Mantiene en memoria los textos finales de despedida
	private String textoDespedidaGlobal = "";
	private boolean seMostroTerminosV1 = false;

	private int widthPixels;
	private int heightPixels;

	/**
	 * Guarda la respuesta actual de la encuesta en la base de datos
	 */
	private void guardaRespuestaActual() {
		if (respuestaActual != null) {

			Session sesion = ((Session) this.getApplication());
			EncuestaDTO encuesta = sesion.getEncuestaActual();

			boolean sePuedeGuardar = true;

			// Any mandatory open question without an answer blocks the save entirely. When the
			// answer list is null, any mandatory question blocks it.
			for (PreguntaAbiertaDTO pa : encuesta.getPreguntasAbiertas()) {
				if (respuestaActual.getrPreguntasAbiertas() != null) {
					if (pa.isObligatorio()) {
						RespuestaPreguntaAbiertaDTO rpa = new RespuestaPreguntaAbiertaDTO();
						rpa.setIdPregunta(pa.getIdPregunta());
						// The probe carries only the question id, so the match depends on how the
						// answer type's equals compares entries.
						if (!respuestaActual.getrPreguntasAbiertas().contains(rpa)) {
							sePuedeGuardar = false;
							break;
						}
					}
				} else {
					if (pa.isObligatorio()) {
						sePuedeGuardar = false;
						break;
					}
				}
			}
			
			// Descarta el comentario si faltan preguntas obligatorias de su categoría
			int tcomentario = respuestaActual.getCategoriaComentario();
			// Missing category-specific answers never block the save. They only strip the comment,
			// its type and its category.
			if (sePuedeGuardar && tcomentario > 0) {
				for (PreguntaAbiertaDTO pa : encuesta.getPreguntasAbiertas()) {
					if (pa.isObligatorio(TipoComentario.fromInt(tcomentario))) {
						RespuestaPreguntaAbiertaDTO rpa = new RespuestaPreguntaAbiertaDTO();
						rpa.setIdPregunta(pa.getIdPregunta());
						if (!respuestaActual.getrPreguntasAbiertas().contains(rpa)) {
							respuestaActual.setComentario(null);
							respuestaActual.setTipoComentario(0);
							respuestaActual.setCategoriaComentario(0);
							sePuedeGuardar = true;
							break;
						}
					}
				}
			}


			if (sePuedeGuardar) {
				respuestaActual.setIdEncuesta(encuesta.getIdEncuesta());
				respuestaActual.setIdAsignacion(encuesta.getIdAsignacion());
				// The medium is resolved once and cached in the shared Constantes field for later
				// answers.
				if ("".equals(Constantes.medio)) {
					Constantes.medio = Medio.getMedio(getApplicationContext());
				}
				respuestaActual.setMedio(Constantes.medio);
				respuestaActual.setFechaRespuesta(Calendar.getInstance());
				respuestaActual.setIdInstancia(sesion.getUsuario().getIdInstancia());

				respuestaActual.setLatitud(0);
				respuestaActual.setLongitud(0);

				Calendar finEncuesta = Calendar.getInstance();
				// The answer is stored locally before the upload attempt, so it survives a failed
				// upload.
				EncuestaDBO.guardaRespuesta(respuestaActual, this);
				new NetworkStateReceiver().subirRespuesta(this);

			}
		}
	}

	class SubirAlarma extends AsyncTask<AlarmaDTO, Void, Void> {

		private Context context;

		public SubirAlarma(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(AlarmaDTO... params) {
			try {
				AlarmaEncuestaJSON.alarmaEncuesta(params[0], this.context);
			} catch (LoginJSONException e) {

				// A failed alarm is only logged and is not retried.
				e.printStackTrace();
			}
			return null;
		}
	}

	private void lanzarAlarma() {
		EncuestaDTO encuesta = this.sesion.getEncuestaActual();
		AlarmaDTO alarma = new AlarmaDTO();
		alarma.setIdAsignacion(encuesta.getIdAsignacion());
		// Survey types 4 and 5 use the seven-face score, type 8 the four-face acid score, and all
		// others the plain score.
		if (encuesta.getTipoEncuesta() == 4 || encuesta.getTipoEncuesta() == 5) {
			alarma.setIqRespuesta(respuestaActual.getIQ7Caritas());
		} else {
			if (encuesta.getTipoEncuesta() == 8) {
				alarma.setIqRespuesta(respuestaActual.getIQ4CaritasAcido());
			} else {
				alarma.setIqRespuesta(respuestaActual.getIQ());
			}
		}

		// The application context is passed so the background task holds no reference to this
		// activity.
		new SubirAlarma(this.getApplicationContext())
				.execute(alarma);
	}


	private void ocultarTeclado() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * A positive numero moves forward and a negative one moves back. Targets below 0 or past the
	 * last view are ignored.
	 */
	private void avanzar(int numero) {

		if (numero > 0) {
			hayClickEncuesta = true;
		}

		ocultarTeclado();

		EncuestaDTO encuesta = ((Session) this.getApplication()).getEncuestaActual();

		// Control de animación
		if (esEnMovimiento) {
			// A step that arrives during an animation is dropped. If the lock is more than 2000 ms
			// old, it is treated as stuck, cleared, and the step goes ahead.
			long tiempoTranscurrido = System.currentTimeMillis() - timestampInicioAnimacion;

			// TIMEOUT DE 2 SEGUNDOS MÁXIMO
			if (tiempoTranscurrido > 2000) {
				Log.w("ANIMACION", "Animación bloqueada detectada (" + tiempoTranscurrido + "ms) - forzando limpieza");
				esEnMovimiento = false;
				timestampInicioAnimacion = 0;
			} else {
				Log.w("ANIMACION", "Click ignorado - animación en curso (" + tiempoTranscurrido + "ms)");
				return;
			}
		}

		// Full-screen mode is turned off only while the open-fields view is shown.
		if (actual + numero == this.id_vista_campos_abiertos) {
			this.presenta_vista_campos_abiertos = true;
		} else {
			this.presenta_vista_campos_abiertos = false;
		}
		modoPantallaCompleta(!presenta_vista_campos_abiertos);
		hideSystemUI();

		if (actual + numero >= 0) {
			if (!esEnMovimiento) {
				if (listaVistas.size() > actual + numero) {
					esUltimoLayout = false;

					// Activar control de animación con timestamp
					esEnMovimiento = true;
					timestampInicioAnimacion = System.currentTimeMillis();
					if (numero > 0) {


						if (npsPrimeroActivado) {

							// The first forward step from the welcome screen in NPS-first mode
							// goes straight to view totalPreguntas + 1, not to view 1.
							if (controlNpsPrimeroAvance == 0 && actual == 0 && encuesta.isBienvenida()) {
								animar(listaVistas.get(actual).getLayout(), false);
								listaVistas.get(actual).ocultar();
								animar(listaVistas.get(totalPreguntas + 1).getLayout(), true);
								listaVistas.get(totalPreguntas + 1).mostrar();
							} else {

								// This branch hides every view before showing only the target, so
								// views touched by earlier jumps cannot stay visible.
								for (int i = 0; i < listaVistas.size(); ++i) {
									listaVistas.get(i).ocultar();
								}

								boolean esUltimaPregunta = false;
								// In NPS-first mode, leaving the last question jumps past two
								// views. For example, with totalPreguntas 5 and a welcome screen,
								// actual goes from 5 to 7 and view 8 is shown. Without a welcome
								// screen, both are pulled back by one, giving 6 and 7.
								if (actual == totalPreguntas) {
									esUltimaPregunta = true;
									actual = actual + 2;
								}


								int proximaPosicionRestar = actual + numero;

								if (esUltimaPregunta) {
									if (!encuesta.isBienvenida()) {
										proximaPosicionRestar--;
										actual--;
									}
									// Once set, later forward steps skip the missing-welcome
									// correction, because the index above has already absorbed it.
									// Only reaching the last view clears it.
									noRestarMostrar = true;
								} else {
									// Without a welcome screen every view sits one index lower, so
									// the target is shifted down by one.
									if (!encuesta.isBienvenida() && !noRestarMostrar) {
										proximaPosicionRestar--;
									}
								}

								animar(listaVistas.get(proximaPosicionRestar).getLayout(), true);
								listaVistas.get(proximaPosicionRestar).mostrar();

								if (encuesta.isDc()) {
									// The logo is hidden at view maximo + 1 or the one after it,
									// one later with a welcome screen. For example, maximo 10 with
									// a welcome screen hides it at views 12 and 13.
									int mostrarogo = encuesta.getMaximo() + 1;
									if(encuesta.isBienvenida()) {
										mostrarogo++;
									}

									if (proximaPosicionRestar == mostrarogo || proximaPosicionRestar == (mostrarogo + 1)) {
										LinearLayout linearLayout = (LinearLayout) encuestaFrameLayout.findViewById(R.id.linearLogo);
										linearLayout.setVisibility(View.GONE);
									}
								}
							}

						} else {
							animar(listaVistas.get(actual).getLayout(), false);
							listaVistas.get(actual).ocultar();
							animar(listaVistas.get(actual + numero).getLayout(), true);
							listaVistas.get(actual + numero).mostrar();

						}
					} else {
						animarContrario(listaVistas.get(actual).getLayout(), false);
						listaVistas.get(actual).ocultar();
						animarContrario(listaVistas.get(actual + numero).getLayout(), true);
						listaVistas.get(actual + numero).mostrar();
					}
					// Reads actual before it is updated. The alarm fires only when leaving a
					// question view for a non-question view other than view 0, and only while an
					// answer is held.
					if (listaVistas.get(actual).isPreguntaEncuesta() && !listaVistas.get(actual + numero).isPreguntaEncuesta()
							&& (actual + numero) > 0) {
						if (respuestaActual != null) {
							lanzarAlarma();
						}
					}
					actual += numero;
					// The last view ends the survey. The farewell text must be chosen before the
					// save and before respuestaActual is cleared, because both read the answer.
					if(listaVistas.size() == actual + 1) {
						ocultarTeclado();
						validaTextosDespedida();
						noRestarMostrar = false;
						esTimeout = false;
						hayMovimiento = false;
						esUltimoLayout = true;
						guardaRespuestaActual();
						// Clearing the answer makes any later call to guardaRespuestaActual a
						// no-op, so one answer is stored at most once.
						respuestaActual = null;
						if(!seMostroTerminosV1 && encuesta.getTieneTerminos() == 1) {
							VerificarTerminos();
						}
						else {
							handler.removeCallbacks(reiniciaEncuestaRunnable);
							// The timeout is in seconds, so 15 becomes 15000 ms. Removing the
							// callback first keeps a single restart pending.
							handler.postDelayed(reiniciaEncuestaRunnable, (encuesta.getTimeoutReinicio()) * 1000);
						}

					}
					// With actual at 0, this reduces to tipoBienvenida not being 2.
					if (actual == 0 && !(encuesta.getTipoBienvenida() == 2 && actual == 0)) {
						if (menuEncuesta != null) {
							// Clearing before inflating keeps repeated visits from duplicating
							// menu items. The restart option is hidden in both lock states.
							menuEncuesta.getMenu().clear();
							menuEncuesta.inflate(R.menu.encuesta);
							if (menuEncuesta.getMenu().findItem(R.id.cambiarSessionOption) != null) {
								boolean cambioSesion = (sesion.getEncuestaActual() != null && sesion.getEncuestaActual().getCambioSesionApp() > 0);
								menuEncuesta.getMenu().findItem(R.id.cambiarSessionOption).setVisible(cambioSesion);
							}
							menuBtn.setVisibility(View.VISIBLE);
							if (sesion.isLocked()) {
								menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(true);
								menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(false);
								menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
							} else {
								menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(false);
								menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(true);
								menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
							}
							if (!sesion.getProtectorPantalla().isProtectorActivo()) {
								menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(false);
							}
						}
					} else {
						menuBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}


	private void cargarImagenBienvenida() {
		EncuestaDTO encuesta = ((Session) this.getApplication()).getEncuestaActual();

		if (encuesta.isBienvenida() && encuesta.getTipoBienvenida() == 2 && isCargoImagen) {
			if (encuesta.isBienvenida()) {
				ImageView imageBienvenida = (ImageView) findViewById(R.id.imgBackgroundBienvenida);
				DisplayMetrics displayMetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int height = displayMetrics.heightPixels;
				int width = displayMetrics.widthPixels;

				// The image file name uses the screen diagonal in whole inches. For example,
				// 1200x1920 px at 240 dpi is 5x8 in, a diagonal of about 9.43, so the file is
				// "<id>_9.png".
				float widthInches = width / (float) displayMetrics.densityDpi;
				float heightInches = height / (float) displayMetrics.densityDpi;

				double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

				diagonalInches = Math.round(diagonalInches);

				String nombreImagen = encuesta.getIdEncuesta() + "_" + (int) diagonalInches + ".png";
				File file = new File(getFilesDir(), nombreImagen);

				// A missing file falls back to the bundled welcome drawable.
				if (file.exists() && imageBienvenida != null) {
					android.graphics.Bitmap bitmap = ImageHelper.loadOptimizedBitmap(this, file);
					imageBienvenida.setImageBitmap(bitmap);
				}
				else
					imageBienvenida.setImageResource(R.drawable.bienvenida);

				// Clearing the flag makes further calls do nothing until it is set again.
				isCargoImagen = false;
				isBienvenida = false;
			}
		}
	}

	/**
	 * Returns true when no terms dialog is needed. It returns false when the dialog was opened, so
	 * the caller must not restart the survey yet.
	 */
	public boolean VerificarTerminos() {
		//Muestra los términos si hay datos personales llenos
		Log.w("ENCUESTA", "VerificarTerminos()");
	    EncuestaDTO encuesta = sesion.getEncuestaActual();
	    if(encuesta.getTieneTerminos() == 0) {
	    	return true;
	    }
		Log.w("ENCUESTA", "camposAbiertos.size(): " + camposAbiertos.size());
	    
	    boolean hayDatosPersonales = false;
	    
	    for (int i = 0; i < camposAbiertos.size(); i++) {
	    	CamposAbiertosLayoutInterface campo = camposAbiertos.get(i);
	    	
	        String texto = campo.getValue();
	        int tipoPregunta = campo.getPreguntaAbierta().getTipoPregunta();
	        String html = campo.getPreguntaAbierta().getHtml();
	        Log.i("ENCUESTA", "tipoPregunta: " + tipoPregunta);
	        Log.i("ENCUESTA", "html: " + html);
	        Log.i("ENCUESTA", "valor: " + texto);
	        
	        if(tipoPregunta == 4) { 
				// Una lista sin opción elegida no cuenta como dato personal
				if (texto != null && (texto.startsWith("Seleccione") || texto.startsWith("Selecione") || texto.startsWith("Select"))) {
				}
				else if (texto != null && !texto.equals("")) {
					hayDatosPersonales = true;
					break;
				}
	        }
			else if (texto != null && !texto.equals("")) {
	        	hayDatosPersonales = true;
				break;
	        }
	    }
		Log.w("ENCUESTA", "hayDatosPersonales: " + hayDatosPersonales);
		if(hayDatosPersonales) {
	    	mostrarTerminosV1();
	    }
		return(!hayDatosPersonales);
	}

	private void mostrarTerminosV1() {

        Log.w("ENCUESTA", "mostrarTerminosV1()");
		// The flag is set before the dialog opens, so reaching the last view again will not reopen
		// it.
		seMostroTerminosV1  = true;
		EncuestaDTO encuesta = sesion.getEncuestaActual();
		// 3 marks terms as shown but unanswered. The buttons overwrite it with 1 for accept or 2
		// for decline, and either choice advances one view.
		respuestaActual.setTerminos(3);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(getString(R.string.tituloMensajeTerminos));
		View view = LayoutInflater.from(this).inflate(R.layout.dialogo_terminos, null);

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.w("CLICK", "Click en layout TYC");
				// Returning false lets the touch keep reaching the dialog's own views.
				hayMovimiento = true;
				return false;
			}
		});

		TextView tvTerminos = view.findViewById(R.id.lblTerminos);
		tvTerminos.setText(Html.fromHtml(encuesta.getTerminos().replaceAll("\r", System.getProperty("line.separator"))));

		builder.setView(view);

		builder.setPositiveButton(getString(R.string.aceptoTerminos), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				respuestaActual.setTerminos(1);
				avanzar(1);
			}
		});

		builder.setNegativeButton(getString(R.string.noAceptoTerminos), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				respuestaActual.setTerminos(2);
				avanzar(1);
			}
		});

		_dialogTerminos = builder.create();
		_dialogTerminos.show();
		// AlertDialog creates its buttons only on show(), so they are styled after it.
		Button negativeButton = _dialogTerminos.getButton(AlertDialog.BUTTON_NEGATIVE); 
		Button positiveButton = _dialogTerminos.getButton(AlertDialog.BUTTON_POSITIVE);
		if (negativeButton != null) {
			negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_acepto));
			negativeButton.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (positiveButton != null) {
			positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.acepto));
			positiveButton.setTextColor(getResources().getColor(android.R.color.black));
		}
	}


	private AlertDialog _dialogTerminos = null;


	private void validaTextosDespedida() {
		EncuestaDTO encuesta = ((Session) this.getApplication()).getEncuestaActual();
		TextView lblDespedida = (TextView) findViewById(R.id.despedidaTxt);
		String despedida = "";
		try {
			// Priority order is complaint, suggestion, NPS detractor, NPS neutral, general
			// farewell, then the default string. Detractor must be tested before neutral because
			// both use <=.
			if (encuesta.getDespedidaReclamo() != null && encuesta.getDespedidaReclamo().length() > 0 && respuestaActual.getTipoComentario() == 3 && respuestaActual.getComentario().length() > 0) {
				despedida = encuesta.getDespedidaReclamo();
			} else {
				if (encuesta.getDespedidaSugerencia() != null && encuesta.getDespedidaSugerencia().length() > 0 && respuestaActual.getTipoComentario() == 2 && respuestaActual.getComentario().length() > 0) {
					despedida = encuesta.getDespedidaSugerencia();
				} else {
					if (encuesta.getDespedidaNegativo() != null && encuesta.getDespedidaNegativo().length() > 0 && respuestaActual.getRespuestaNps() != null && respuestaActual.getRespuestaNps().getValor() <= NPS_DETRACTOR && respuestaActual.getRespuestaNps().getComentario().length() > 0) {
						despedida = encuesta.getDespedidaNegativo();
					} else {
						if (encuesta.getDespedidaNeutro() != null && encuesta.getDespedidaNeutro().length() > 0 && respuestaActual.getRespuestaNps() != null && respuestaActual.getRespuestaNps().getValor() <= NPS_NEUTRO && respuestaActual.getRespuestaNps().getComentario().length() > 0) {
							despedida = encuesta.getDespedidaNeutro();
						} else {
							if (encuesta.getDespedida() != null && encuesta.getDespedida().length() > 0) {
								despedida = encuesta.getDespedida();
							} else {
								despedida = getString(R.string.despedidaDefault);
							}
						}
					}
				}


			}
		} catch (Exception e) {
			// Any failure, such as a null comment, falls back to this fixed text.
			despedida = "¡Muchas gracias!";
			e.printStackTrace();
		}
		lblDespedida.setText(Html.fromHtml(despedida));

		// Actualiza la variable global
		textoDespedidaGlobal = despedida;
	}

}
