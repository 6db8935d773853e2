package world.romas.easycalc;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Unit conversion and soft keyboard detection.
 */
public class Utils {

    public static int convertPixelsToDp(int px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Reports to the listener on every layout pass of root. The keyboard height is the part of
     * the window (root's root view, which keeps its size when the window is resized for the
     * keyboard) below the visible display frame; the keyboard counts as shown when that part is
     * more than 15% of the window, so a navigation bar alone does not count.
     */
    public static void softKeyboardVisibility(View root, SoftKeyboardVisibilityListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int windowHeight = root.getRootView().getHeight();
            int keypadHeight = windowHeight - r.bottom;
            listener.onSoftKeyboardVisibilityChanged(keypadHeight > windowHeight * 0.15, keypadHeight);
        });
    }

    public interface SoftKeyboardVisibilityListener {
        void onSoftKeyboardVisibilityChanged(boolean isVisible, int keypadHeight);
    }
}
