/*
 * Plain SeekBar subclass whose two constructors only pass through to the parent, the attribute one
 * serving XML inflation.
 */
package com.lansator.queopPro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context aContext, AttributeSet aAttributeSet){
        super(aContext, aAttributeSet);
    }

    public CustomSeekBar(Context aContext){
        super(aContext);
    }


}
