package com.flask.colorpicker;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the colour picker library com.flask.colorpicker, which no registry here serves:
 * the picker's view. A row of swatches around the hue circle, starting at the initial colour's
 * hue with its saturation and lightness, a preview of the chosen colour, and optionally a
 * lightness slider. A tap on a swatch takes its hue, the slider sets the lightness.
 */
public class ColorPickerView extends LinearLayout {
    private final float[] hsl = new float[3];
    private final Integer[] swatchColors;
    private final View preview;
    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density, boolean lightnessSlider) {
        super(context);
        setOrientation(VERTICAL);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        selectedColor = initialColor;
        ColorUtils.colorToHSL(initialColor, hsl);

        LinearLayout swatches = new LinearLayout(context);
        swatchColors = new Integer[density];
        for (int i = 0; i < density; i++) {
            float hue = (hsl[0] + i * 360f / density) % 360f;
            swatchColors[i] = ColorUtils.HSLToColor(new float[]{hue, hsl[1], hsl[2]});
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColors[i]);
            swatch.setOnClickListener(v -> {
                hsl[0] = hue;
                updateSelectedColor();
            });
            swatches.addView(swatch, new LayoutParams(0, size, 1));
        }
        addView(swatches, new LayoutParams(LayoutParams.MATCH_PARENT, size));

        preview = new View(context);
        preview.setBackgroundColor(selectedColor);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, size));

        if (lightnessSlider) {
            SeekBar lightness = new SeekBar(context);
            lightness.setMax(100);
            lightness.setProgress(Math.round(hsl[2] * 100));
            lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    hsl[2] = progress / 100f;
                    updateSelectedColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            addView(lightness, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void updateSelectedColor() {
        selectedColor = ColorUtils.HSLToColor(hsl);
        preview.setBackgroundColor(selectedColor);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * The colours of the swatches.
     */
    public Integer[] getAllColors() {
        return swatchColors;
    }

    public enum WHEEL_TYPE {
        FLOWER
    }
}
