// Stand-in for the colour picker library com.flask.colorpicker: receives the colour chosen with ok.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int color, Integer[] allColors);
}
