/*
 * Locks and unlocks the device by running root shell commands aimed at the system UI package, and
 * records the state in the Session's locked flag. Both unlock methods start SystemUIService again;
 * desbloquearApp does so only when the password matches the logged-in user's.
 */
package com.lansator.queopPro.controller;

import android.content.Context;

import com.lansator.queopPro.Session;

public class BloqueoApp {

	public static void bloquearApp(Context ctx){
		Session session = ((Session) ctx.getApplicationContext());
		try{
			new ProcessBuilder("su","-c", "service call activity " + "42" + " s16 " + "com.android.systemui").start();
		}catch(Exception e){			
		}
		// Set even when the command could not start, since the exception above is swallowed.
		session.setLocked(true);
	}
	
	public static void desbloquearAppSinPassword(Context ctx){
		Session session = ((Session) ctx.getApplicationContext());
		try {
		    String command = "am startservice -n com.android.systemui/.SystemUIService";
		    new ProcessBuilder("su", "-c" , command ).start();
		}catch (Exception e) {
		    e.printStackTrace();
		}
		session.setLocked(false);		
	}
	
	public static void desbloquearApp(String pass, Context ctx){
		
		Session session = ((Session) ctx.getApplicationContext());
		// Compares the trimmed input ignoring case; a mismatch changes nothing.
		if(pass.trim().equalsIgnoreCase(session.getLogin().getPass())){
			try {
			    String command = "am startservice -n com.android.systemui/.SystemUIService";
			    new ProcessBuilder("su", "-c" , command ).start();
			}catch (Exception e) {
			    e.printStackTrace();
			}
			session.setLocked(false);
		}
		
	}
	
}
