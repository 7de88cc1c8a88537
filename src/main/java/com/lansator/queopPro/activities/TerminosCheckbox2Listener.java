package com.lansator.queopPro.activities;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lansator.queopPro.Session;
import com.lansator.queopPro.dto.EncuestaDTO;

// Forwards check changes of the second terms checkbox to Encuesta.onTerminosCheckbox2Changed.
public final class TerminosCheckbox2Listener implements CompoundButton.OnCheckedChangeListener {
   public final Encuesta encuesta;

   public final TextView textView;

   public final EncuestaDTO encuestaDTO;

   public final Session session;

   public final TextView otherTextView;

   public final CheckBox checkBox;

   /**
    * The references are fixed at construction, though the objects they point to may still change
    * state.
    */
   public TerminosCheckbox2Listener(Encuesta encuesta, TextView textView, EncuestaDTO encuestaDTO, Session session, TextView otherTextView, CheckBox checkBox) {
      this.encuesta = encuesta;
      this.textView = textView;
      this.encuestaDTO = encuestaDTO;
      this.session = session;
      this.otherTextView = otherTextView;
      this.checkBox = checkBox;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // Runs on both checking and unchecking, and isChecked tells which. The captured values and
      // the button are passed through unchanged to Encuesta.
      this.encuesta.onTerminosCheckbox2Changed(this.textView, this.encuestaDTO, this.session, this.otherTextView, this.checkBox, button, isChecked);
   }
}
