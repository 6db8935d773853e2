package world.romas.easycalc.spreadsheet.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll whose mimic follows its horizontal position.
 */
public class HorizontalSpreadsheetScrollView extends HorizontalScrollView implements SpreadsheetScrollView {
    private View mimic;

    public HorizontalSpreadsheetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollMimic(SpreadsheetScrollView other) {
        mimic = (View) other;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // scrollTo calls back here only when the position changes, so two views mimicking each
        // other stop once they agree.
        if (mimic != null) {
            mimic.scrollTo(l, mimic.getScrollY());
        }
    }
}
