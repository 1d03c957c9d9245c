// Stand-in for the colour picker library com.flask.colorpicker: the builder of its dialog.
// A plain dialog with one row of colour swatches (as many as the density, hues in equal steps)
// takes the place of the colour wheel.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private int selectedColor;
    private int density = 10;
    private OnColorSelectedListener colorSelectedListener;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        selectedColor = color;
        return this;
    }

    /**
     * The wheel type is ignored in this stub, while the library draws the requested wheel.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** The number of swatches. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** The swatches carry their index as tag; a tap selects the colour. */
    public AlertDialog build() {
        Context context = builder.getContext();
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setTag(i);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    if (colorSelectedListener != null) {
                        colorSelectedListener.onColorSelected(color);
                    }
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(0, size, 1f));
        }
        builder.setView(row);
        return builder.create();
    }
}
