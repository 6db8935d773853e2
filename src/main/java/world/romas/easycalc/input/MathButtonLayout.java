/*
 * Builds the on-screen calculator and function keypads from one inflated layout and turns key
 * presses into edits of an ExpressionArea. Both tables live in this single view; getCalcButtons
 * and getFuncButtons switch which one is visible and return the same instance for the caller to
 * place. At construction every button is sized to a share of the screen height. Each button also
 * gets a touch listener that reads its tag, edits the expression area on finger down and gives a
 * short vibration.
 */
package world.romas.easycalc.input;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import world.romas.easycalc.App;
import world.romas.easycalc.R;
import world.romas.easycalc.Settings;

public class MathButtonLayout extends FrameLayout {

    private static final String TAG = "MathButtonLayout";
    /**
     * Of these two tables, exactly one is visible after either getter is called.
     */
    private View calculator;
    private View function;
    /**
     * Set by the owner after construction; it must be set before the first key press, as the touch
     * handler calls into it directly.
     */
    private ExpressionArea expressionArea;
    private Vibrator vibrator;


    public MathButtonLayout(@NonNull Context context) {
        super(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.math_button_layout, this);

        calculator = findViewById(R.id.calculator_table);
        function = findViewById(R.id.function_table);

        setupButtons();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public MathButtonLayout getCalcButtons() {
        // Returns this same view rather than a new one, so the keypad only ever has the single
        // parent it is added to.
        calculator.setVisibility(VISIBLE);
        function.setVisibility(GONE);

        return this;
    }

    public MathButtonLayout getFuncButtons() {
        calculator.setVisibility(GONE);
        function.setVisibility(VISIBLE);

        return this;
    }

    private void setupButtons() {
        Log.d(TAG, "setupButtons");

        TableLayout[] tableLayouts = new TableLayout[]{
                findViewById(R.id.calculator_table),
                findViewById(R.id.function_table)
        };
        // Heights come from the table with the most rows, so buttons share one height in both
        // keypads.
        int maxChilds = 0;
        for (TableLayout tl : tableLayouts) {
            int c = tl.getChildCount();
            if (maxChilds < c) {
                maxChilds = c;
            }
        }
        // share 35% of the screen height among the rows of the tallest table
        double screenHeightCoefficient = 0.35;
        // For example, a 1920 px screen gives round(672.0) = 672, and with 6 rows each button is
        // 112 px high. At least one table must have a row, since zero rows would make this integer
        // division throw.
        int height = ((int) Math.round(App.getScreenHeight() * screenHeightCoefficient)) / maxChilds;
        View.OnTouchListener listener = setupOnTouchListener();
        for (TableLayout tl : tableLayouts) {
            for (int i = 0; i < tl.getChildCount(); ++i) {
                // Every row child must be a TableRow; cells that are not buttons get neither the
                // height nor the listener.
                TableRow tr = (TableRow) tl.getChildAt(i);
                for (int j = 0; j < tr.getChildCount(); ++j) {
                    View child = tr.getChildAt(j);
                    if (child instanceof Button) {
                        ((Button) child).setHeight(height);
                        child.setOnTouchListener(listener);
                    }
                }
            }
        }
    }

    public void setExpressionArea(ExpressionArea expressionArea) {
        this.expressionArea = expressionArea;
    }


    private View.OnTouchListener setupOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on finger down so input is immediate; other actions return false and are
                // left to the button.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The pressed state is set by hand because returning true keeps this down
                    // event from the button's own touch handling.
                    v.setPressed(true);
                    String text = String.valueOf(v.getTag());
                    // The tag names the action: "erase" calls backspace, "clear" calls clear, and
                    // any other tag is inserted as text.
                    switch (text) {
                        case "erase":
                            expressionArea.backspace();
                            break;
                        case "clear":
                            expressionArea.clear();
                            break;
                        default:
                            expressionArea.insertText(text);
                            break;
                    }
                    // From API 26 on, a one-shot effect of 40 ms at default strength is used;
                    // older versions use the plain millisecond call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(40);
                    }
                    return true;
                }
                return false;
            }
        };
    }

    private View.OnClickListener setupButtonClick() {
        return v -> {
            String text = String.valueOf(v.getTag());
            switch (text) {
                case "erase":
                    expressionArea.backspace();
                    break;
                case "clear":
                    expressionArea.clear();
                    break;
                default:
                    expressionArea.insertText(text);
                    break;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(Settings.TOUCH_VIBRO_MILLISECONDS, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(Settings.TOUCH_VIBRO_MILLISECONDS);
            }
        };
    }
}
