/*
 * Hosts an expression editor, an apply button and a swappable input panel, and switches among five
 * input modes. setInputMode picks the starting cursor, then a per-mode method rebuilds the panel.
 * Text mode shows the system keyboard at once. The style, calc and function modes instead hide it,
 * poll from a worker thread until a flag set by the keyboard-visibility listener clears, and then
 * post the panel swap to the UI thread. Listeners registered by the host receive mode changes and
 * apply-button clicks.
 */
package world.romas.easycalc.input;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import world.romas.easycalc.R;
import world.romas.easycalc.Utils;
import world.romas.easycalc.data.Table;

public class InputLayout extends RelativeLayout {

	private static final String TAG = "InputLayout";
	/**
	 * Starts in VIEW; every transition goes through setInputMode, and queued panel swaps compare
	 * against this field to drop stale requests.
	 */
	private InputMode inputMode = InputMode.VIEW;
	private ExpressionArea expressionArea;
	private MathButtonLayout mathButtonLayout;
	private StyleCellArea styleCellArea;
	private RelativeLayout resizeableInputArea;
	private Button applyButton;
	private ApplyClickListener applyClickListener;
	/**
	 * Written by the keyboard-visibility callback and read by the polling worker threads, so it is
	 * volatile and each poll sees the latest value.
	 */
	private volatile boolean isSoftKeyboardShown;
	private Table table;
	private InputModeListener inputModeListener;

	public enum InputMode {
		VIEW, CALC, FUNCTIONS, TEXT, STYLE
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public InputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The inflated layout must contain views with these three ids. The panel is emptied here
		// because its content is supplied per mode, and the button panel and style area are built
		// once and reused on every switch.
		resizeableInputArea = findViewById(R.id.resizeable_input_area);
		resizeableInputArea.removeAllViews();
		mathButtonLayout = new MathButtonLayout(getContext());
		styleCellArea = new StyleCellArea(getContext());

		expressionArea = findViewById(R.id.expression_area);
		// Button presses edit this area, so it is wired here, before any mode can show the
		// buttons.
		mathButtonLayout.setExpressionArea(expressionArea);
		applyButton = findViewById(R.id.apply_button);
		applyButton.setOnClickListener(getApplyButtonClickListener());
		// Stays hidden until a mode that accepts input makes it visible.
		applyButton.setVisibility(GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		Utils.SoftKeyboardVisibilityListener listener = (isVisible, keypadHeight) -> {
			Log.d(TAG, "Soft Keyboard: " + isVisible + " ,keypadHeight: " + keypadHeight);
			isSoftKeyboardShown = isVisible;
		};
		// Watches the parent view, so this layout must sit under a parent for keyboard changes to
		// be tracked.
		Utils.softKeyboardVisibility((View) getParent(), listener);
	}

	@NonNull
	private View.OnClickListener getApplyButtonClickListener() {
		return v -> {
			// With no listener registered, clicks are ignored.
			if (applyClickListener != null) {
				applyClickListener.onClick();
			}
		};
	}

	public void setApplyButtonClickListener(ApplyClickListener listener) {
		this.applyClickListener = listener;
	}

	public void setInputMode(InputMode inputMode) {
		// Choosing the current mode again does nothing and does not notify the listener.
		if (this.inputMode == inputMode) {
			return;
		}
		InputMode oldMode = this.inputMode;
		// Stored before the panel work starts, so a delayed swap from an earlier call sees the
		// newest mode and gives way.
		this.inputMode = inputMode;
		int cursorPosition;
		// Coming from VIEW or STYLE the editor was inactive, so the cursor goes to the end; for
		// example, text "12+3" gives position 4. Otherwise the live cursor position is carried
		// over.
		switch (oldMode) {
			case VIEW:
			case STYLE:
				cursorPosition = expressionArea.getText().length();
				break;
			default:
				cursorPosition = expressionArea.getCursorPosition();
		}
		switch (inputMode) {
			case VIEW:
				setViewMode();
				break;
			case TEXT:
				setTextMode(cursorPosition);
				break;
			case FUNCTIONS:
				setFuncMode(cursorPosition);
				break;
			case STYLE:
				setStyleMode();
				break;
			case CALC:
				setCalcMode(cursorPosition);
				break;
		}
		// Fires as soon as the field changes, which in style, calc and function modes is before
		// their panel has been swapped in.
		if (inputModeListener != null) {
			inputModeListener.onChange(inputMode);
		}
	}

	private void setViewMode() {
		hideSoftKeyboard(expressionArea);
		resizeableInputArea.removeAllViews();
		expressionArea.setTextIsSelectable(false);
		expressionArea.setActive(false);
		applyButton.setVisibility(GONE);
	}

	private void setStyleMode() {
		hideSoftKeyboard(expressionArea);
		// Created on the calling thread, the UI thread here, so posted work runs there and may
		// touch views.
		Handler handler = new Handler();
		new Thread(() -> {
			// wait until the soft keyboard is hidden before swapping the input area
			while (isSoftKeyboardShown) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.post(() -> {
				// A later switch made while this one waited has the last word.
				if (inputMode != InputMode.STYLE) return;
				resizeableInputArea.removeAllViews();
				resizeableInputArea.addView(styleCellArea);
				expressionArea.setTextIsSelectable(false);
				expressionArea.setActive(false);
				applyButton.setVisibility(GONE);
				applyButton.setText("=");
			});
		}).start();
	}

	private void setCalcMode(int cursorPosition) {
		hideSoftKeyboard(expressionArea);
		Handler handler = new Handler();
		new Thread(() -> {
			while (isSoftKeyboardShown) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.post(() -> {
				// Same stale-request guard as in style mode, checked against CALC.
				if (inputMode != InputMode.CALC) return;
				resizeableInputArea.removeAllViews();
				resizeableInputArea.addView(mathButtonLayout.getCalcButtons());
				expressionArea.setTextIsSelectable(true);
				expressionArea.requestFocus();
				expressionArea.setActive(true);
				// Restores the cursor computed in setInputMode once the button panel is in place.
				expressionArea.setCursorPosition(cursorPosition);
				applyButton.setVisibility(VISIBLE);
				applyButton.setText("=");
			});
		}).start();
	}

	private void setFuncMode(int cursorPosition) {
		hideSoftKeyboard(expressionArea);
		Handler handler = new Handler();
		new Thread(() -> {
			while (isSoftKeyboardShown) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.post(() -> {
				if (inputMode != InputMode.FUNCTIONS) return;
				resizeableInputArea.removeAllViews();
				resizeableInputArea.addView(mathButtonLayout.getFuncButtons());
				expressionArea.setTextIsSelectable(true);
				expressionArea.requestFocus();
				expressionArea.setActive(true);
				expressionArea.setCursorPosition(cursorPosition);
				applyButton.setVisibility(VISIBLE);
				applyButton.setText("=");
			});
		}).start();
	}

	private void setTextMode(int cursorPosition) {
		// No wait is needed here because the keyboard is being shown, not hidden; the panel is
		// emptied to leave room for it.
		resizeableInputArea.removeAllViews();
		expressionArea.setTextIsSelectable(true);
		expressionArea.requestFocus();
		expressionArea.setActive(true);
		expressionArea.setCursorPosition(cursorPosition);
		applyButton.setVisibility(VISIBLE);
		// This glyph marks text entry; the calculating modes label the button "=" instead.
		applyButton.setText("➤");
		showSoftKeyboard(expressionArea);
	}

	private void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is shown for the focused view, so focus is requested first.
			view.requestFocus();
			imm.showSoftInput(view, 0);
		}
	}

	private void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the view's window token, so the keyboard is hidden for the whole window
			// whichever view holds focus.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void setInputModeListener(InputModeListener inputModeListener) {
		this.inputModeListener = inputModeListener;
	}

	public InputMode getInputMode() {
		return inputMode;
	}

	public ExpressionArea getExpressionArea() {
		return expressionArea;
	}

	public StyleCellArea getStyleCellArea() {
		return styleCellArea;
	}

	public interface InputModeListener {
		void onChange(InputMode mode);
	}

	public interface ApplyClickListener {
		void onClick();
	}
}
