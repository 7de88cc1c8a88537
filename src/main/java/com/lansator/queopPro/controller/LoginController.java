/*
 * Writes and deletes two small JSON files in the app's internal files directory: the session's
 * login object and the current survey hash, each read from the Session application object and
 * serialized with Gson. Each write overwrites the previous file, and an IOException is only
 * printed, so callers are never told about a failure.
 */
package com.lansator.queopPro.controller;

import android.content.Context;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.Session;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoginController {

	public static void guardarDatosLogin(Context context){
		Session s = (Session) context.getApplicationContext();
		Gson gson = new Gson();
		String jsonText = gson.toJson(s.getLogin());
		File rutaArchivos = context.getFilesDir();
		

		File file = new File(rutaArchivos, Constantes.fileLoginTemp);
		

		try (FileWriter writer = new FileWriter(file)) {
			writer.write(jsonText);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void deleteLogin(Context context){
		File rutaArchivos = context.getFilesDir();
		File file = new File(rutaArchivos, Constantes.fileLoginTemp); 
		// The boolean result is ignored; a file that does not exist leaves nothing to change.
		file.delete(); 
	}

	public static void guardarEncuestaActual(Context context){
		Session s = (Session) context.getApplicationContext();
		Gson gson = new Gson();
		// Gson writes a String as a quoted JSON string, so the file holds the hash in quotes
		// rather than as raw text.
		String jsonText = gson.toJson(s.getHashActual());
		File rutaArchivos = context.getFilesDir();
		

		File file = new File(rutaArchivos, Constantes.fileHashTemp);
		

		try (FileWriter writer = new FileWriter(file)) {
			writer.write(jsonText);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteEncuestaActual(Context context){
		File rutaArchivos = context.getFilesDir();
		File file = new File(rutaArchivos, Constantes.fileHashTemp); 
		file.delete(); 
	}

}
