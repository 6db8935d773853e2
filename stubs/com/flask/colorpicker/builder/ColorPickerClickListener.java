package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the colour picker library com.flask.colorpicker, which no registry here serves:
 * told the chosen colour, and the colours the picker offered, when the positive button is
 * pressed.
 */
public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
