package world.romas.easycalc.spreadsheet.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Vertical scroll whose mimic follows its vertical position.
 */
public class VerticalSpreadsheetScrollView extends ScrollView implements SpreadsheetScrollView {
    private View mimic;

    public VerticalSpreadsheetScrollView(Context context, AttributeSet attrs) {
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
            mimic.scrollTo(mimic.getScrollX(), t);
        }
    }
}
