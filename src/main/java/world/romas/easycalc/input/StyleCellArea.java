/*
 * Builds a styling toolbar for spreadsheet cells: the constructor inflates a layout, looks up its
 * buttons and checkboxes, and points every one at a single click listener that branches on the
 * clicked view's tag. A caller hands over the current selection through setSelectedCells, after
 * which update copies the style state of the first selected cell into the controls. Each click
 * writes a new style object into every selected cell. Toggle buttons carry "_on" or "_off" tags
 * set by update, and the listener reads them to decide which way to flip. Each click ends by
 * calling update again and giving a short vibration.
 */
package world.romas.easycalc.input;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.List;

import world.romas.easycalc.R;
import world.romas.easycalc.data.Cell;
import world.romas.easycalc.data.cellstyles.BackgroundColor;
import world.romas.easycalc.data.cellstyles.BoldText;
import world.romas.easycalc.data.cellstyles.CellStyle;
import world.romas.easycalc.data.cellstyles.CurrencySuffix;
import world.romas.easycalc.data.cellstyles.DecimalSize;
import world.romas.easycalc.data.cellstyles.ItalicText;
import world.romas.easycalc.data.cellstyles.StrikethroughText;
import world.romas.easycalc.data.cellstyles.TextAlign;
import world.romas.easycalc.data.cellstyles.TextColor;
import world.romas.easycalc.data.cellstyles.UnderlinedText;
import world.romas.easycalc.input.currencypicker.CurrencyPickerDialog;
import world.romas.easycalc.input.currencypicker.CurrencySelector;

/**
 * A FrameLayout holding the style controls; the currency branch casts the stored context to
 * Activity, so that button works only when the view is built with an Activity context.
 */
public class StyleCellArea extends FrameLayout {
    private static final String TAG = "StyleCellArea";
    /**
     * Kept to build the currency picker and to reach the Activity window when changing the soft
     * input mode.
     */
    private final Context context;
    /**
     * Assigned only by setSelectedCells; update and every click handler dereference it, so it must
     * be set before the view is refreshed or clicked. Changes go to every cell in the list, but
     * the controls mirror only the first.
     */
    private List<Cell> selectedCells;
    /**
     * Obtained once from the system service and used for the 40 ms feedback pulse after each
     * click.
     */
    private Vibrator vibrator;

    private final ImageButton resetStyleButton;

    private final Button selectStyleButton;
    private final ImageButton textLeftButton;
    private final ImageButton textCenterButton;
    private final ImageButton textRightButton;
    private final ImageButton selectTextColorButton;
    private final ImageButton selectBackgroundButton;
    private final ImageButton strikethroughTextButton;
    private final ImageButton setBoldTextButton;
    private final ImageButton setItalicTextButton;
    private final ImageButton setUnderlinedTextButton;
    private final Button selectCurrencyButton;
    private final CheckBox currentCurrencyCheckbox;

    /**
     * Shows the first cell's fixed decimal count, or "N" when it has none.
     */
    private TextView decimalSizeText;
    private final CheckBox decimalSizeCheckbox;
    private final ImageButton decimalDecreaseButton;
    private final ImageButton decimalIncreaseButton;

    public StyleCellArea(@NonNull Context context) {
        super(context);
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);


        // Inflating with this view as root attaches the layout's children here, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.style_cell_layout, this);

        resetStyleButton = findViewById(R.id.rest_style_button);


        selectStyleButton = findViewById(R.id.select_style_button);
        textLeftButton = findViewById(R.id.text_left_button);
        textCenterButton = findViewById(R.id.text_center_button);
        textRightButton = findViewById(R.id.text_right_button);
        selectTextColorButton = findViewById(R.id.select_textcolor_button);
        selectBackgroundButton = findViewById(R.id.select_background_button);
        strikethroughTextButton = findViewById(R.id.strikethrough_text_button);
        setBoldTextButton = findViewById(R.id.set_bold_text_button);
        setItalicTextButton = findViewById(R.id.set_italic_text_button);
        setUnderlinedTextButton = findViewById(R.id.set_underlined_text_button);
        selectCurrencyButton = findViewById(R.id.select_currency_button);
        currentCurrencyCheckbox = findViewById(R.id.current_currency_checkbox);

        decimalSizeText = findViewById(R.id.decimal_size_text);
        decimalSizeCheckbox = findViewById(R.id.decimal_size_checkbox);
        decimalDecreaseButton = findViewById(R.id.decimal_decrease_button);
        decimalIncreaseButton = findViewById(R.id.decimal_increase_button);

        // setupButtons calls setOnClickListener on these fields, so it must run after all of them
        // are assigned.
        setupButtons();
    }

    private void setupButtons() {
        // One listener instance serves all sixteen controls and tells them apart by their tag, not
        // by their id.
        View.OnClickListener clickListener = setupButtonClick();

        selectStyleButton.setOnClickListener(clickListener);
        resetStyleButton.setOnClickListener(clickListener);
        textLeftButton.setOnClickListener(clickListener);
        textCenterButton.setOnClickListener(clickListener);
        textRightButton.setOnClickListener(clickListener);
        selectTextColorButton.setOnClickListener(clickListener);
        selectBackgroundButton.setOnClickListener(clickListener);
        strikethroughTextButton.setOnClickListener(clickListener);
        setBoldTextButton.setOnClickListener(clickListener);
        setItalicTextButton.setOnClickListener(clickListener);
        setUnderlinedTextButton.setOnClickListener(clickListener);
        selectCurrencyButton.setOnClickListener(clickListener);
        currentCurrencyCheckbox.setOnClickListener(clickListener);
        decimalSizeCheckbox.setOnClickListener(clickListener);
        decimalDecreaseButton.setOnClickListener(clickListener);
        decimalIncreaseButton.setOnClickListener(clickListener);
    }

    /**
     * Replaces the selection and refreshes the controls at once; a null list fails at the toString
     * call used for logging.
     */
    public void setSelectedCells(List<Cell> selectedCells) {
        this.selectedCells = selectedCells;
        Log.d(TAG, selectedCells.toString());
        update();
    }

    /**
     * Reflects the style state of the first selected cell only; with an empty selection nothing
     * changes. Controls for a style kind the cell does not carry keep whatever state they showed
     * before.
     */
    public void update() {
        Log.d(TAG, "CellStyle update");
        if (selectedCells.size() > 0) {
            Cell c = selectedCells.get(0);
            selectStyleButton.setText(c.getType().toString());
            for (CellStyle s : c.getStyles()) {
                Log.d(TAG, "CellStyle name: " + s.getName());
                // Dispatch is by the style's name string, so each case label must match what
                // getName returns for that class before the cast below can succeed.
                switch (s.getName()) {
                    case "TextAlign":
                        switchAlignButton(((TextAlign) s).getType());
                        break;
                    case "TextColor":
                        TextColor textColor = (TextColor) s;
                        // MULTIPLY tints the icon with the stored color, so the button previews
                        // the cell's text color.
                        selectTextColorButton.setColorFilter(textColor.getColor(), PorterDuff.Mode.MULTIPLY);
                        break;
                    case "BackgroundColor":
                        BackgroundColor backgroundColor = (BackgroundColor) s;
                        selectBackgroundButton.setColorFilter(backgroundColor.getColor(), PorterDuff.Mode.MULTIPLY);
                        break;
                    case "StrikethroughText":
                        // Besides the tint, the tag is rewritten here; the click listener switches
                        // on this tag, so a button tagged "_on" turns the style off for all
                        // selected cells and one tagged "_off" turns it on.
                        if (((StrikethroughText) s).isStrikethrough()) {
                            strikethroughTextButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimaryDark)));
                            strikethroughTextButton.setTag("strikethrough_text_button_on");
                        } else {
                            strikethroughTextButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                            strikethroughTextButton.setTag("strikethrough_text_button_off");
                        }
                        break;
                    case "BoldText":
                        // Bold, italic and underline follow the same tint-and-tag pattern: the
                        // darker primary color marks the style as active.
                        if (((BoldText) s).isBold()) {
                            setBoldTextButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimaryDark)));
                            setBoldTextButton.setTag("set_bold_text_button_on");
                        } else {
                            setBoldTextButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                            setBoldTextButton.setTag("set_bold_text_button_off");
                        }
                        break;
                    case "ItalicText":
                        if (((ItalicText) s).isItalic()) {
                            setItalicTextButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimaryDark)));
                            setItalicTextButton.setTag("set_italic_text_button_on");
                        } else {
                            setItalicTextButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                            setItalicTextButton.setTag("set_italic_text_button_off");
                        }
                        break;
                    case "UnderlinedText":
                        if (((UnderlinedText) s).isUnderlined()) {
                            setUnderlinedTextButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimaryDark)));
                            setUnderlinedTextButton.setTag("set_underlined_text_button_on");
                        } else {
                            setUnderlinedTextButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                            setUnderlinedTextButton.setTag("set_underlined_text_button_off");
                        }
                        break;
                    case "CurrencySuffix":
                        CurrencySuffix cs = (CurrencySuffix) s;
                        // With the suffix disabled, the button still shows the last currency
                        // picked in CurrencySelector, the same one the checkbox handler applies
                        // when the box is ticked again.
                        if (cs.getCurrency() == CurrencySuffix.DISABLED) {
                            selectCurrencyButton.setText(CurrencySelector.getInstance().getLastSelected().getSymbol());
                            currentCurrencyCheckbox.setChecked(false);
                        } else {
                            selectCurrencyButton.setText(cs.getCurrency().getSymbol());
                            currentCurrencyCheckbox.setChecked(true);
                        }
                        break;
                    case "DecimalSize":
                        // A set count is shown as its digits with the box ticked; for example, a
                        // size of 2 shows "2" and a checked box.
                        DecimalSize ds = (DecimalSize) s;
                        // -1 means no fixed number of decimals
                        if (ds.getSize() == DecimalSize.DISABLED) {
                            decimalSizeText.setText("N");
                            decimalSizeCheckbox.setChecked(false);
                        } else {
                            decimalSizeText.setText(String.valueOf(ds.getSize()));
                            decimalSizeCheckbox.setChecked(true);
                        }
                        break;
                }
            }

        }
    }

    /**
     * Tints exactly one of the three alignment buttons with the dark primary color and the other
     * two with the plain primary color; their tags are left untouched, so alignment clicks keep
     * dispatching on the tags they already have.
     */
    private void switchAlignButton(TextAlign.Type type) {
        switch (type) {
            case LEFT:
                textLeftButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimaryDark)));
                textCenterButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                textRightButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                break;
            case CENTER:
                textLeftButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                textCenterButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimaryDark)));
                textRightButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                break;
            case RIGHT:
                textLeftButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                textCenterButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimary)));
                textRightButton.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.colorPrimaryDark)));
                break;
            default:
                break;
        }
    }


    /**
     * Builds the shared click handler. Every branch applies its change to all selected cells;
     * after the switch, update runs and the device vibrates, even for tags that match no case.
     */
    private View.OnClickListener setupButtonClick() {
        return v -> {
            switch (v.getTag().toString()) {
                case "rest_style_button":
                    // Each selected cell resets itself through resetStyles; update then redraws
                    // from the first cell's remaining styles.
                    for (Cell c : selectedCells) {
                        c.resetStyles();
                    }
                    break;
                case "text_left":
                    // Alignment is written as a new TextAlign style for each cell, without reading
                    // the old value.
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new TextAlign(TextAlign.Type.LEFT));
                    }
                    break;
                case "text_center":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new TextAlign(TextAlign.Type.CENTER));
                    }
                    break;
                case "text_right":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new TextAlign(TextAlign.Type.RIGHT));
                    }
                    break;
                case "select_textcolor_button":
                    // Opens a color wheel dialog starting from the accent color. Only the positive
                    // button writes a TextColor to the cells; cancelling leaves them unchanged.
                    // Because show returns at once, the update after the switch runs while the
                    // dialog is still open, so the callback sets the button's color filter itself.
                    ColorPickerDialogBuilder
                            .with(getContext(), R.style.DialogTheme)
                            .setTitle(R.string.choose_text_color)
                            .lightnessSliderOnly()
                            .initialColor(getContext().getResources().getColor(R.color.colorAccent))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setPositiveButton(R.string.select_button_name, (dialog, selectedColor, allColors) -> {
                                for (Cell c : selectedCells) {
                                    c.addCustomStyles(new TextColor(selectedColor));
                                }
                                selectTextColorButton.setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                            })
                            .setNegativeButton(R.string.cancel_button_name, (dialog, which) -> {
                            })
                            .build()
                            .show();
                    break;
                case "select_background_button":
                    // Same dialog flow as the text color picker, writing BackgroundColor instead.
                    ColorPickerDialogBuilder
                            .with(getContext(), R.style.DialogTheme)
                            .setTitle(R.string.select_background_color)
                            .lightnessSliderOnly()
                            .initialColor(getContext().getResources().getColor(R.color.colorAccent))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setPositiveButton(R.string.select_button_name, (dialog, selectedColor, allColors) -> {
                                for (Cell c : selectedCells) {
                                    c.addCustomStyles(new BackgroundColor(selectedColor));
                                }
                                selectBackgroundButton.setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
                            })
                            .setNegativeButton(R.string.cancel_button_name, (dialog, which) -> {
                            })
                            .build()
                            .show();
                    break;
                // The tag reflects the first cell's state when update last ran, so every selected
                // cell gets the opposite of that cell's value. For example, if the first cell is
                // struck through, all cells are set to not struck through, whatever their own
                // value.
                case "strikethrough_text_button_on":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new StrikethroughText(false));
                    }
                    break;
                case "strikethrough_text_button_off":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new StrikethroughText(true));
                    }
                    break;
                case "set_bold_text_button_on":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new BoldText(false));
                    }
                    break;
                case "set_bold_text_button_off":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new BoldText(true));
                    }
                    break;
                case "set_italic_text_button_on":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new ItalicText(false));
                    }
                    break;
                case "set_italic_text_button_off":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new ItalicText(true));
                    }
                    break;
                case "set_underlined_text_button_on":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new UnderlinedText(false));
                    }
                    break;
                case "set_underlined_text_button_off":
                    for (Cell c : selectedCells) {
                        c.addCustomStyles(new UnderlinedText(true));
                    }
                    break;
                case "select_style_button":

                    // The popup is anchored to the style button and lists every Cell.Type.
                    PopupMenu popupMenu = new PopupMenu(getContext(), selectStyleButton);
                    for (Cell.Type type : Cell.Type.values()) {
                        // Each item gets group 0 and id 0, with the enum ordinal stored as its
                        // order; the click handler relies on that order to find the type again.
                        // For example, the constant at ordinal 2 is added with order 2 and read
                        // back as Cell.Type.values()[2].
                        popupMenu.getMenu().add(0, 0, type.ordinal(), type.toString());
                    }

                    popupMenu.setOnMenuItemClickListener(item -> {
                                for (Cell c : selectedCells) {
                                    c.setType(Cell.Type.values()[item.getOrder()]);
                                }
                                // update runs here as well, because the one after the outer switch
                                // ran when the menu opened, before any choice was made.
                                update();
                                return true;
                            }
                    );

                    popupMenu.show();
                    break;
                // While the currency dialog is open, the Activity window stops adjusting to the
                // soft keyboard; the dismiss listener then restores an always-hidden keyboard with
                // resize adjustment. Picking a currency writes a CurrencySuffix to every cell and
                // refreshes the controls.
                case "select_currency_button":
                    ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    CurrencyPickerDialog pickerDialog = new CurrencyPickerDialog(context);
                    pickerDialog.setOnCurrencyClickListener(currency -> {
                        for (Cell c : selectedCells) {
                            c.addCustomStyles(new CurrencySuffix(currency));
                        }
                        update();
                    });
                    pickerDialog.setOnDismissListener(dialog -> {
                        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    });
                    pickerDialog.show();
                    break;
                case "current_currency_checkbox":

                    // A checkbox has already toggled when its click arrives, so checked means the
                    // user just turned the suffix on, and the last currency picked in
                    // CurrencySelector is applied.
                    if (currentCurrencyCheckbox.isChecked()) {
                        for (Cell c : selectedCells) {
                            c.addCustomStyles(new CurrencySuffix(CurrencySelector.getInstance().getLastSelected()));
                        }
                    } else {

                        for (Cell c : selectedCells) {
                            c.addCustomStyles(new CurrencySuffix(CurrencySuffix.DISABLED));
                        }
                    }
                    break;
                case "decimal_size_checkbox":
                    // Turning the decimal checkbox on always starts at 2 decimals; turning it off
                    // stores DISABLED.
                    if (decimalSizeCheckbox.isChecked()) {
                        for (Cell c : selectedCells) {
                            c.addCustomStyles(new DecimalSize(2));
                        }
                    } else {
                        for (Cell c : selectedCells) {
                            c.addCustomStyles(new DecimalSize(DecimalSize.DISABLED));
                        }
                    }
                    break;
                case "decimal_decrease_button":
                    // For each cell only the first DecimalSize style is examined, and a cell
                    // without one is skipped. The count drops by one and stops at 0, and a
                    // disabled count is left alone: 3 becomes 2, while 0 stays 0.
                    for (Cell c : selectedCells) {
                        for (CellStyle cs : c.getStyles())
                            if (cs instanceof DecimalSize) {
                                int current_size = ((DecimalSize) cs).getSize();
                                if (current_size == DecimalSize.DISABLED || current_size <= 0) {
                                    // This break leaves only the inner style loop, so the next
                                    // cell is still processed.
                                    break;
                                } else {
                                    c.addCustomStyles(new DecimalSize(--current_size));
                                }
                                // Stopping right after addCustomStyles means the style list is not
                                // iterated further once it has been changed.
                                break;
                            }
                    }
                    break;
                case "decimal_increase_button":
                    // Mirrors the decrease branch with an upper bound of 10: 9 becomes 10, and 10
                    // stays 10.
                    for (Cell c : selectedCells) {
                        for (CellStyle cs : c.getStyles())
                            if (cs instanceof DecimalSize) {
                                int current_size = ((DecimalSize) cs).getSize();
                                if (current_size == DecimalSize.DISABLED || current_size >= 10) {
                                    break;
                                } else {

                                    c.addCustomStyles(new DecimalSize(++current_size));
                                }
                                break;
                            }
                    }
                    break;
                default:
                    break;

            }
            // Runs after every branch so that toggle tags and tints match the new first-cell state
            // before the next click.
            update();
            // VibrationEffect exists only from API 26 (Android O); older devices fall back to the
            // duration-only vibrate call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(40);
            }
        };
    }
}
