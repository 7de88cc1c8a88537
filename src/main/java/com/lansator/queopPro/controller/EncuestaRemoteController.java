/*
 * Loads, stores and refreshes surveys for the current user on background AsyncTasks, and reports
 * each result through the PosCargaInterface given to the constructor. Listing takes the survey
 * list from the server when online and falls back to the local SQLite copy. Saving walks a server
 * listing inside one database transaction: it reuses local surveys or downloads them again, then
 * unassigns any survey no longer listed. Other tasks fetch a survey by hash, compare the server
 * version with the one in memory, and download a branch layout image sized to the screen diagonal.
 * The Context is stored in a static field, so the most recently built controller's context is the
 * one these methods use.
 */
package com.lansator.queopPro.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dbo.Conexion;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dboJSON.EncuestaJSON;
import com.lansator.queopPro.dboJSON.ListaEncuestasJSON;
import com.lansator.queopPro.dboJSON.exception.EncuestaJSONException;
import com.lansator.queopPro.dboJSON.exception.ListarEncuestasJSONException;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;
import com.lansator.queopPro.dto.VersionEncuestaDTO;
import com.lansator.queopPro.helper.FileUtils;
import com.lansator.queopPro.interfaces.PosCargaInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class EncuestaRemoteController {
	/**
	 * Replaced by CargaEncuestas.onPreExecute when it shows a dialog; that task's onPostExecute
	 * and onCancelled dismiss whatever dialog this field holds at that moment.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Static, so every instance shares the context passed to the latest constructor call;
	 * descargaUltimaEncuesta, descargaVersionEncuesta and GetLastEncuestaAsync read it.
	 */
	private static Context context;
	private PosCargaInterface posCargas;
	/**
	 * Busy flag read and written only through the accessors below; no code in this class sets it.
	 */
	private boolean trabajando;

	public EncuestaRemoteController(ProgressDialog progressDialog,
			Context context, PosCargaInterface posCarga) {
		this.progressDialog = progressDialog;
		this.context = context;
		this.posCargas = posCarga;
		trabajando = false;
	}

	public boolean isTrabajando() {
		return trabajando;
	}

	public void setTrabajando(boolean trabajando) {
		this.trabajando = trabajando;
	}

	public void cargaEncuestas(boolean mostrarDialog, boolean online) {
		new CargaEncuestas(context, posCargas, mostrarDialog, online).execute();
	}

	public void cargaEncuestaAsync(String[] parametros, boolean isAuto) {
		new CargaEncuestaAsync(context, isAuto, posCargas).execute(parametros);
	}

	public void guardaEncuestasLocalAsync(
			ArrayList<ListadoEncuestasDTO> listadoEncuestasDTOs,
			boolean isLocalRefresh) {
		new GuardaEncuestasLocalAsync(context, isLocalRefresh)
				.execute(listadoEncuestasDTOs);
	}

	// RECIBE 2 PARAMETROS: CONTEXTO y FORZADO, SI ES ASI ENTONCES DESCARGA A LA
	// FUERZAAUN SI YA TIENE EN CACHE
	public void preparaLayotuSucursalAsync(Context contexto) {
		// Delegates with forced false, so an image already cached for the server's current version
		// is reused.
		preparaLayotuSucursalAsync(contexto, false);
	}

	public void preparaLayotuSucursalAsync(Context contexto, boolean forced) {
		new PreparaLayoutAsyncTask(contexto, forced).execute();
	}

	public void getLastEncuesta(int idEncuesta) {
		// The task works out the newest survey, but its onPostExecute is empty, so posCargas
		// receives no callback.
		new GetLastEncuestaAsync().execute(idEncuesta);
	}

	class CargaEncuestaAsync extends
			AsyncTask<String, String, EncuestaDTO> {
		private Context context;
		private boolean isAuto;
		private PosCargaInterface posCarga;

		public CargaEncuestaAsync(Context context, boolean isAuto,
				PosCargaInterface posCarga) {
			this.context = context;
			this.isAuto = isAuto;
			this.posCarga = posCarga;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected EncuestaDTO doInBackground(String... params) {
			// The empty DTO is replaced at once by the lookup, so an unknown hash leaves null
			// here, not an empty object.
			EncuestaDTO encuesta = new EncuestaDTO();

				encuesta = EncuestaDBO.getEncuestaByHash(params[0], context);

			if(encuesta == null){
				// Cancelling makes AsyncTask run onCancelled instead of onPostExecute, so posCarga
				// is not called with a null survey.
				this.cancel(true);
			}


			return encuesta;
		}

		@Override
		protected void onPostExecute(EncuestaDTO encuesta) {
			super.onPostExecute(encuesta);
			posCarga.onPostGetEncuestaPos(encuesta, isAuto);

		}

		protected void onProgressUpdate(String... valores) {
			super.onProgressUpdate(valores);
			Toast.makeText(context, valores[0], Toast.LENGTH_SHORT).show();
		}
	}

	class CargaEncuestas extends
			AsyncTask<Void, String, ArrayList<ListadoEncuestasDTO>> {

		private Context context;
		private PosCargaInterface posCarga;
		private boolean showAlert;
		private boolean online;

		public CargaEncuestas(Context context, PosCargaInterface posCarga,
				boolean showAlert, boolean online) {
			this.context = context;
			this.posCarga = posCarga;
			this.showAlert = showAlert;
			this.online = online;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only for an Activity that is not finishing; with any other
			// context the task runs without a dialog.
			if (showAlert && context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					progressDialog = ProgressDialog.show(context, context
							.getString(R.string.cargando), context.getString(
							R.string.cargaListadoEncuesta), false, false);
				}
			}

		}

		@Override
		protected ArrayList<ListadoEncuestasDTO> doInBackground(
				Void... params) {
			ArrayList<ListadoEncuestasDTO> listadoEncuestas = new ArrayList<ListadoEncuestasDTO>();
			Session session = (Session) context
					.getApplicationContext();

			try {
				if (!online){
					// Offline mode throws on purpose so control drops into the catch block and
					// reads the local listing instead.
					throw new ListarEncuestasJSONException("");
				}

				listadoEncuestas = ListaEncuestasJSON
						.getEncuestasByIdentificador(session.getUsuario()
								.getIdInstancia(), context);

			} catch (ListarEncuestasJSONException e) {
				System.out.println("Se cayó la conexion");
				listadoEncuestas = EncuestaDBO.getListadoEncuestaByUsuario(
						session.getUsuario(), context);

				// With nothing stored locally, the server is tried once more; on success the
				// user's local surveys are deleted, and on failure the error message is shown as a
				// toast and the empty list is returned.
				if (listadoEncuestas.size() == 0) {
					try {
						listadoEncuestas = ListaEncuestasJSON
								.getEncuestasByIdentificador(session
										.getUsuario().getIdInstancia(), context);
						EncuestaDBO.borrarEncuestasByIdUsuario(session
								.getUsuario().getIdUsuario(), context);
					} catch (ListarEncuestasJSONException e1) {
						publishProgress(e1.getMessage());
					}
				}
			}

			return listadoEncuestas;
		}

		@Override
		protected void onPostExecute(ArrayList<ListadoEncuestasDTO> encuestas) {

			if (showAlert)
				if (progressDialog.isShowing() == true)
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						Log.i("REVISION_TABLET", e.getMessage());
						e.printStackTrace();
					}
			// Receives the server list, the local list or the empty list, depending on which path
			// doInBackground took.
			posCarga.onCargaListadoEncuestasPost(encuestas);
		}

		protected void onProgressUpdate(String... valores) {
			super.onProgressUpdate(valores);
			Toast.makeText(context, valores[0], Toast.LENGTH_SHORT).show();
		}

		protected void onCancelled() {
			super.onCancelled();
			if (showAlert)
				if (progressDialog.isShowing() == true)
					progressDialog.dismiss();
		}

	}

	class GuardaEncuestasLocalAsync extends
	AsyncTask<ArrayList<ListadoEncuestasDTO>, String, ArrayList<ListadoEncuestasDTO>> {
		private Context context;
		private boolean isLocalRefresh;

		public GuardaEncuestasLocalAsync(Context context, boolean isLocalRefresh) {
			this.context = context;
			this.isLocalRefresh = isLocalRefresh;
		}

		@Override
		protected ArrayList<ListadoEncuestasDTO> doInBackground(
				ArrayList<ListadoEncuestasDTO>... params) {
			// Every write below shares one transaction, so an EncuestaJSONException partway
			// through rolls back all surveys written in this run.
			Conexion conexion = Conexion.getInstance(context);
			SQLiteDatabase db = conexion.getWritableDatabase();

			try {
				db.beginTransaction();
				/* RECORRE EL LISTADO DE ENCUESTAS DESCARGADAS DEL SERVIDOR */
				ArrayList<Integer> desasignadas = new ArrayList<Integer>();
				ArrayList<Integer> idAsigActuales = new ArrayList<Integer>();
				Session session = (Session) context
						.getApplicationContext();
				// The list position i becomes each item's orden, so the stored order follows the
				// server's order.
				for (int i = 0; i < params[0].size(); i++) {

					/* OBTIENE EL ID DE LA ENCUESTA DESDE EL ARRAYLIST PARAMS */
          			int idEncuesta = params[0].get(i).getIdEncuesta();
					// These ids are collected so that, after the loop, surveys still assigned
					// locally but missing from this list can be unassigned.
					idAsigActuales.add(idEncuesta);

					/* ESTABLECE EL ORDEN EN EL OBJETO */
					params[0].get(i).setOrden(i);

					EncuestaDTO encuestaObj;
					EncuestaDTO encuestaObjFromJson;
          
					/*
					 * VERIFICO SI YA EXISTE LA ENCUESTA ACTUALMENTE (SE BUSCA
					 * EN EL SQLITE)
					 */
					encuestaObj = EncuestaDBO.getEncuestaById(idEncuesta,
							context);

					boolean isUpdatedConfig = false;
					// The server is asked about configuration changes only when the survey exists
					// locally and this is not a local refresh; a local refresh makes no such call.
					if (encuestaObj!=null && !isLocalRefresh) {
						isUpdatedConfig = EncuestaJSON.checkConfiguracionEncuesta(encuestaObj, session.getUsuario().getIdInstancia(), context);
					}

					// Reuse needs all three conditions. For example, a local survey with isDc true
					// on a normal refresh fails the middle test and is downloaded again; the same
					// survey during a local refresh is only reassigned.
					if (encuestaObj != null && (!encuestaObj.isDc() || isLocalRefresh) && !isUpdatedConfig) {
						/* YA EXISTE LA ENCUESTA EN LA BASE DE DATOS */

						Log.i("Descarga Encuesta",
								"No se descargó la encuesta id: " + idEncuesta);

						// SOLO SE ASIGNA LA ENCUESTA AL USUARIO
						EncuestaDBO.asignaEncuesta(params[0].get(i), 
								session.getUsuario(),
								context, 
								params[0].get(i).getIdAsignacion());
						
					} else {
						/* NO EXISTE, ESTA DETENIDA O CAMBIO SU CONFIGURACION */
            
						Log.i("Descarga Encuesta", "Descargando encuesta id: "
								+ idEncuesta);
            
						/*
						 * CARGA LA ENCUESTA DESDE EL SERVIDOR Y LA GUARDA EN
						 * encuestaObjFromJson
						 */
						encuestaObjFromJson = EncuestaJSON.getEncuesta(params[0]
								.get(i).getHash(), context);

						

						/*
						 * VERIFICO SI EL USUARIO ESTA PREVIAMENTE ASIGNADO A
						 * LA ENCUESTA PARA ELIMINAR SU ASIGNACION
						 */
						if (!desasignadas.contains(encuestaObjFromJson
								.getIdEncuesta())) {
							// desasignadas makes the old assignment get removed only once per
							// survey id during this run, even if the server lists the same id
							// twice.
							EncuestaDBO.desasignaEncuestaUsuario(session
									.getUsuario().getIdUsuario(),
									encuestaObjFromJson.getIdEncuesta(),
									context);

							desasignadas
									.add(encuestaObjFromJson.getIdEncuesta());
						}

						/*
						 * SI YA ESTA EN LA BASE DE DATOS HAY QUE ELIMINARLA
						 */
						EncuestaDBO.eliminarEncuestaById(
								encuestaObjFromJson.getIdEncuesta(), context);

						// The listing item is passed along so the stored survey carries its orden
						// and assignment data.
						EncuestaDBO.guardaEncuesta(encuestaObjFromJson, session
								.getUsuario(), params[0].get(i), context);
						
					}
				}

				// DESASIGNA LAS ENCUESTAS QUE YA NO SE ENCUENTRAN EN LA LISTA
				ArrayList<ListadoEncuestasDTO> listAntiguaLD = EncuestaDBO
						.getListadoEncuestaByUsuario(session.getUsuario(),
								context);
				// Example: locally assigned ids [3, 5, 8] and server ids [3, 8] cause only survey
				// 5 to be unassigned.
				for (ListadoEncuestasDTO obj : listAntiguaLD) {
					if (!idAsigActuales.contains(obj.getIdEncuesta())) {
						EncuestaDBO.desasignaEncuestaUsuario(session
								.getUsuario().getIdUsuario(), obj
								.getIdEncuesta(), context);
					}
				}

				// Reached only when no download failed; otherwise the finally block ends the
				// transaction without this mark, and SQLite discards the writes.
				db.setTransactionSuccessful();
			} catch (EncuestaJSONException e) {

				e.printStackTrace();
				// After cancelling, onPostExecute is skipped, so posCargas gets no
				// onPostDescargaEncuestas call for a failed download.
				cancel(true);
			} finally {
				if(db!=null)
					if(db.inTransaction())
						db.endTransaction();
			}

			// Returns the input list with orden set, including when the task was cancelled.
			return params[0];
		}

		@Override
		protected void onPostExecute(ArrayList<ListadoEncuestasDTO> listado) {
			super.onPostExecute(listado);

			// Uses the controller's posCargas field; this task keeps no callback of its own.
			posCargas.onPostDescargaEncuestas(listado);
		}

	}

	// =========================================================================================
	// =========================================================================================
	public EncuestaDTO descargaUltimaEncuesta(int idEncuesta) {
		// Downloads using the session's current hash, not idEncuesta; the id only selects the
		// local copy to delete. Because the delete comes after the download, a failed download
		// leaves the local copy in place and returns null.
		EncuestaDTO encuestaJson = null;
		try {

			Session session = (Session) context
					.getApplicationContext();

			encuestaJson = EncuestaJSON.getEncuesta(session.getHashActual(),
					context);

			EncuestaDBO.eliminarEncuestaById(idEncuesta, context);

			EncuestaDBO.guardaEncuestaByEncuesta(encuestaJson, session
					.getUsuario(), context);

		} catch (EncuestaJSONException e) {
			e.printStackTrace();
		}

		return encuestaJson;

	}

	public VersionEncuestaDTO descargaVersionEncuesta(int idEncuesta) {
		VersionEncuestaDTO versionEnJson;

		try {
			versionEnJson = EncuestaJSON.getVersionEncuestaById(idEncuesta,
					context);
		} catch (EncuestaJSONException e) {
			// On failure an empty DTO is returned instead of null, so GetLastEncuestaAsync can
			// call getVersion on it directly.
			versionEnJson = new VersionEncuestaDTO();
			e.printStackTrace();
		}

		return versionEnJson;
	}

	private String downloadImage(String strURL, String NameImage,
			Context context) {
		return downloadImage(strURL, NameImage, context, false);
	}

	/**
	 * Downloads into the app's files directory and keeps a copy named after the server's
	 * Last-Modified value, so later calls can skip the network body. Returns NameImage on success,
	 * or null after any exception.
	 */
	private String downloadImage(String strURL, String NameImage,
			Context context, boolean forced) {
		InputStream input = null;
		URL url;
		HttpURLConnection connection = null;
		FileOutputStream fos = null;

		try {
			Log.i("imgLayout", strURL + " (force: " + forced + ")");

			url = new URL(strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// Constantes.timeoutConection is in seconds; setConnectTimeout expects milliseconds.
			connection.setConnectTimeout(Constantes.timeoutConection * 1000);

			File rutaArchivos = context.getFilesDir();
			File rutaArchivoAux = null;
			File rutaArchivoAux2 = null;
			File rutaArchivoAux3 = null;

			// The body is written to a .tmp file first, so the live file is replaced only after
			// the whole body has been read.
			rutaArchivoAux = new File(rutaArchivos, NameImage + ".tmp");
			rutaArchivoAux2 = new File(rutaArchivos, NameImage);

			Log.i("queop almacenar en", rutaArchivoAux2.getAbsolutePath());
			connection.connect();

			Log.i("Version File", String.valueOf(connection.getLastModified()));

			// COPIA EN CACHE POR VERSION (FECHA DE MODIFICACION EN EL SERVIDOR)
			rutaArchivoAux3 = new File(rutaArchivos, NameImage + "."
					+ connection.getLastModified());

			// getLastModified returns 0 when the header is missing. For example, NameImage
			// "layout/12_10.png" then gives the versioned name "layout/12_10.png.0", and the body
			// is downloaded only if that file is missing or forced is true.
			if (!rutaArchivoAux3.exists() || forced) {
				Log.i("Descargando", strURL);
				input = connection.getInputStream();
				fos = new FileOutputStream(rutaArchivoAux);

				byte[] buffer = new byte[1024];

				int value;
				// read returns -1 at end of stream, so the loop stops there.
				while ((value = input.read(buffer)) > 0) {
					fos.write(buffer, 0, value);
				}

				Log.i("Fin descarga", strURL);
				// The live file is removed first so the rename moves the finished .tmp onto a free
				// name.
				rutaArchivoAux2.delete();
				rutaArchivoAux.renameTo(rutaArchivoAux2);
				// The versioned copy is what lets later non-forced calls skip the download.
				FileUtils.copy(rutaArchivoAux2, rutaArchivoAux3);
			} else {
				// Cache hit: the live file is rebuilt from the versioned copy without reading the
				// response body.
				if (rutaArchivoAux2.exists())
					rutaArchivoAux2.delete();

				FileUtils.copy(rutaArchivoAux3, rutaArchivoAux2);
				Log.i("Descargando",
						"No descargara porque existe esta version del archivo");
			}

		} catch (Exception e) {
			Log.e("Error", String.valueOf(e.getMessage()));
			// Null tells the caller the image was not prepared.
			NameImage = null;
			e.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
				if (fos != null)
					fos.close();

			} catch (IOException ignored) {
			}

			// Runs on success and failure alike, releasing the connection after the streams close.
			if (connection != null)
				connection.disconnect();
		}

		return NameImage;
	}

	public class PreparaLayoutAsyncTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private EncuestaDTO encuesta;
		private boolean forced;

		public PreparaLayoutAsyncTask(Context context) {
			this(context, false);
		}

		public PreparaLayoutAsyncTask(Context context, boolean forced) {
			this.context = context;
			this.encuesta = ((Session) this.context
					.getApplicationContext()).getEncuestaActual();
			this.forced = forced;
		}

		@Override
		protected String doInBackground(Void... params) {
			Session session = (Session) context
					.getApplicationContext();

			// LA IMAGEN DE FONDO SOLO SE DESCARGA SI EL TIPO DE LISTADO NO ES 0
			if (session.getUsuario().getTipoListado() != 0) {
				// DESCARGAMOS EL LAYOUT CORRESPONDIENTE SEGUN LA SUCURSAL
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				int widthPixels = metrics.widthPixels;
				int heightPixels = metrics.heightPixels;
				// The same densityDpi is used for both axes, as a single pixels-per-inch figure.
				float scaleFactor = metrics.densityDpi;

				float widthDpi = scaleFactor;
				float heightDpi = scaleFactor;
				// Example: 1280x800 pixels at 213 dpi give about 6.01 by 3.76 inches, a diagonal
				// of about 7.09, which rounds to 7.
				float widthInches = widthPixels / widthDpi;
				float heightInches = heightPixels / heightDpi;
				// To calculate the diagonal
				double diagonalIn = Math.sqrt(widthInches * widthInches
						+ heightInches * heightInches);

				// The diagonal is rounded to whole inches, then raised to at least 7, so smaller
				// screens ask for the 7-inch image.
				diagonalIn = Math.round(diagonalIn);
				// ESTABLECEMOS UN TAMAÑO MINIMO
				if (diagonalIn < 7)
					diagonalIn = 7;

				// FORMAMOS LA URL DEL SERVIDOR SEGUN EL TAMAÑO
				String urlImagen = Constantes.dirImgLayout
						+ session.getUsuario().getIdSucursal() + "_"
						+ (int) diagonalIn + ".png";

				// The same relative name under the files directory, inside the layout folder that
				// the next step creates.
				String NameImage = "layout/"
						+ session.getUsuario().getIdSucursal() + "_"
						+ (int) diagonalIn + ".png";

				// SE CREA LA CARPETA SI NO FUERA EXISTENTE

				new File(context.getFilesDir(), "layout/").mkdirs();

				// Cancellation is checked once before the network call; a cancel that comes during
				// the download is not seen.
				if (isCancelled()) {
					this.cancel(true);
					return null;
				}
				// SE DESCARGA LA IMAGEN SOLO SI LA TAREA NO FUE CANCELADA
				downloadImage(urlImagen, NameImage, context, forced);
			}
			// Always null; onPostExecute only signals completion.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {

			// Called even when the listing type is 0 or the download failed, because the result of
			// downloadImage is not checked.
			posCargas.onPostCargaLayoutSucursal();

		}

	}

	class GetLastEncuestaAsync extends AsyncTask<Integer, Void, EncuestaDTO> {

		@Override
		protected EncuestaDTO doInBackground(Integer... params) {
			EncuestaDTO lastEncuesta = null;

			Session session = (Session) context
					.getApplicationContext();

			int idEncuesta = params[0];

			// SE COMPARAN LAS VERSIONES DE LAS ENCUESTAS
			VersionEncuestaDTO versionEncServer = descargaVersionEncuesta(idEncuesta);
			// Only a strictly higher server version triggers a download; the empty DTO returned on
			// a failed version query follows this same comparison.
			if (versionEncServer.getVersion() > session.getEncuestaActual()
					.getVersion()) {
				// SE DESCARGA LA ENCUESTA
				lastEncuesta = descargaUltimaEncuesta(idEncuesta);
				// If the download failed, the survey already in memory is kept.
				if (lastEncuesta == null)
					lastEncuesta = session.getEncuestaActual();
			} else {
				// SE CONTINUA CON LA ENCUESTA ACTUALMENTE EN MEMORIA
				lastEncuesta = session.getEncuestaActual();
			}

			return lastEncuesta;
		}

		@Override
		protected void onPostExecute(EncuestaDTO result) {
		}
	}

}
