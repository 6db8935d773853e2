/*
 * Draws a spreadsheet selection as a translucent filled rectangle with a stroked border between
 * four edge fields, and can carry a draggable Handle at its bottom-right corner. markCell animates
 * the edges to span from a start cell to an end cell, and updateMark snaps them there after a
 * delay. Dragging the handle pushes the right and bottom edges, hit-tests the CellView under the
 * handle, renames the marker to the start and end cell names joined by a colon, and reports each
 * step to a CellMarkerListener. Name changes go out through a PublishSubject. Geometry work is
 * posted to a main-looper Handler, so it reads cell positions on the UI thread.
 */
package world.romas.easycalc.spreadsheet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import world.romas.easycalc.App;
import world.romas.easycalc.Settings;

/**
 * A plain View that is laid out by its parent; it paints only the rectangle stored in the cm edge
 * fields. The Handle is a separate sibling view whose position is kept in step with cmRight and
 * cmBottom.
 */
public class CellMarker extends View {

    /**
     * The edge setters move each edge inward by half of this width (4 px), so the centered stroke
     * stays inside the marked cells. For example, setCmLeft(100) stores 104 and setCmRight(300)
     * stores 296.
     */
    public static final int STROKE_WIDTH = 8;
    public static final int DURATION = 200;
    /**
     * Milliseconds after the press before ACTION_MOVE events start moving the selection, so a
     * short tap never resizes it.
     */
    public static final int HANDLE_MOVE_REACTION = 300;
    private static final String TAG = "CellMarker";

    private Paint border;
    private Paint surface;

    /**
     * These hold edges that are already inset. ObjectAnimator reaches them by the property names
     * "cmLeft" and so on through setCmLeft and the other setters, so renaming those setters would
     * break the animations.
     */
    private float cmLeft;
    private float cmTop;
    private float cmRight;
    private float cmBottom;

    private Handler threadHandler;
    private Handle handle;
    /**
     * Offset from the raw touch point to the handle's position, captured on ACTION_DOWN. The
     * handle therefore keeps the spot where the finger grabbed it instead of jumping.
     */
    private float handleXDelta;
    private float handleYDelta;
    /**
     * Limits the long-press vibration to one per drag; ACTION_UP clears it.
     */
    private boolean isOneVibro = false;
    private CellMarkerListener listener;
    private String name;
    private boolean isHandle;
    private final int color;
    /**
     * Passed back unchanged in every listener callback so the receiver can tell which marker
     * fired.
     */
    private int index;

    private CellView markedCell;
    /**
     * End cell of the range. It equals markedCell when a single cell is marked.
     */
    private CellView extMarkedCell;
    /**
     * While set, the drag refuses any extension that would overlap this cell's column and row
     * area. The cell is also stretched for the duration of the drag.
     */
    private CellView ownerCell;
    private CellView startAnimationCellView;

    private PublishSubject<String> changeableName;

    private GestureDetector gestureDetector;
    private Vibrator vibrator;

    {
        // Posting to the main looper defers the work until pending layout has run, so getLeft and
        // getParent reads see settled cell positions.
        threadHandler = new Handler(Looper.getMainLooper());
        changeableName = PublishSubject.create();
    }

    @SuppressLint("ClickableViewAccessibility")
    public CellMarker(Context context, String name, int color, boolean isVisible, boolean isHandle, Handle.Type type) {
        super(context);
        this.name = name;
        this.color = color;
        this.isHandle = isHandle;

        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        border = new Paint();
        border.setColor(color);
        border.setStrokeWidth(STROKE_WIDTH);
        border.setStyle(Paint.Style.STROKE);

        surface = new Paint();
        surface.setColor(color);
        surface.setStyle(Paint.Style.FILL);
        // A visible fill is painted at alpha 25 of 255 with OVERLAY blending. Otherwise the fill
        // is fully transparent and only the border shows.
        if (isVisible){
            surface.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            surface.setAlpha(25);
        } else {
            surface.setAlpha(0);
        }

        // The marker starts hidden; arise() shows it.
        gone();

        if (isHandle) {
            // A tap makes onTouchEvent return true on tap-up, which takes the click path and then
            // ends the press as any release does.
            gestureDetector = new GestureDetector(App.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            handle = new Handle(getContext(), color, type);
            handle.setOnTouchListener((view, event) -> {
                // The tap is reported before the switch, so a tap's up event also runs the
                // ACTION_UP branch and snaps the selection.
                if (gestureDetector.onTouchEvent(event)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(Settings.TOUCH_VIBRO_MILLISECONDS, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        vibrator.vibrate(Settings.TOUCH_VIBRO_MILLISECONDS);
                    }
                    listener.onClick(handle, markedCell, extMarkedCell);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops scrolling parents from taking the following move events while the
                        // handle is held.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Example: a handle at x 300 pressed at raw x 340 gives a delta of -40, so
                        // a later raw x of 400 puts the handle's left at 360.
                        handleXDelta = view.getX() - event.getRawX();
                        handleYDelta = view.getY() - event.getRawY();
                        // Stretches the owner cell to the row width for the drag; ACTION_UP
                        // restores wrap_content.
                        if (ownerCell != null) ownerCell.bustPerformance();
                        if (listener != null) listener.onStartSelection(index);
                        break;
                    case MotionEvent.ACTION_UP:

                        if (ownerCell != null) {
                            ownerCell.defaultPerformance();
                        }

                        // On release, the freely dragged right and bottom edges animate back onto
                        // the end cell's right edge and its row's bottom, snapping the selection
                        // to the cell grid.
                        ObjectAnimator animation1 = ObjectAnimator.ofFloat(this, "cmRight", extMarkedCell.getRight());
                        ObjectAnimator animation2 = ObjectAnimator.ofFloat(this, "cmBottom", ((ViewGroup) extMarkedCell.getParent()).getBottom());
                        AnimatorSet animatorSet1 = new AnimatorSet();
                        animatorSet1.play(animation1).with(animation2);
                        animatorSet1.setDuration(DURATION);
                        animatorSet1.setInterpolator(new DecelerateInterpolator());
                        animatorSet1.start();

                        // The handle moves so its center lands on that corner. Its end action
                        // calls updateMark(100), which sets the edges and handle exactly again
                        // once the motion settles.
                        view.animate()
                                .translationX(extMarkedCell.getRight() - handle.getCenterX())
                                .translationY(((ViewGroup) extMarkedCell.getParent()).getBottom() - handle.getCenterY())
                                .setDuration(100)
                                .withEndAction(() -> updateMark(100))
                                .start();

                        // Hands touch interception back to the parents once the drag ends.
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        if (listener != null) {
                            listener.onEndSelection(index, markedCell, extMarkedCell);
                        }
                        isOneVibro = false;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The time since the press, not the distance moved, gates the drag. Moves
                        // inside the first 300 ms do nothing.
                        if ((event.getEventTime() - event.getDownTime()) > HANDLE_MOVE_REACTION){

                            if(!isOneVibro) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(Settings.TOUCH_VIBRO_MILLISECONDS, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    //deprecated in API 26
                                    vibrator.vibrate(Settings.TOUCH_VIBRO_MILLISECONDS);
                                }
                                isOneVibro = true;
                            }

                            // xd and yd are the proposed handle center in parent coordinates: raw
                            // point plus the grab delta gives the handle's left/top, and adding
                            // half its size gives the center. Example: centerX 40, raw x 400,
                            // delta -40 gives xd 400.
                            float xd = event.getRawX() + handleXDelta + handle.getCenterX();
                            float yd = event.getRawY() + handleYDelta + handle.getCenterY();

                            Rect cmRect = null;
                            Rect cellRect = null;
                            // cellRect covers the owner cell's horizontal extent and its whole row
                            // vertically. cmRect runs from the current top-left edges to the
                            // proposed corner. Any overlap between the two blocks both edge
                            // updates below.
                            if (ownerCell != null){
                                cellRect = new Rect(
                                        ownerCell.getLeft(),
                                        ((ViewGroup) ownerCell.getParent()).getTop(),
                                        ownerCell.getRight(),
                                        ((ViewGroup) ownerCell.getParent()).getBottom()
                                );
                                cmRect = new Rect(
                                        (int) getCmLeft(),
                                        (int) getCmTop(),
                                        (int) xd - handle.getCenterX(),
                                        (int) yd - handle.getCenterY());
                            }

                            // The bottom edge grows only once the handle center passes the start
                            // row's bottom minus a quarter of the handle height. Example: row
                            // bottom 200 and centerY 40 require yd > 180, so the selection cannot
                            // end above its start row.
                            if (yd > ((ViewGroup) markedCell.getParent()).getBottom() - handle.getCenterY() / 2 &&
                                    (cmRect == null || !cmRect.intersect(cellRect))) {
                                setCmBottom(yd);
                                view.setY(yd - handle.getCenterY());
                            }

                            // The right edge grows only while the handle center is beyond the
                            // start cell's right minus half the handle width. Example: right 300
                            // and centerX 40 require xd > 260.
                            if (xd > markedCell.getRight() - handle.getCenterX() &&
                                    (cmRect == null || !cmRect.intersect(cellRect))) {
                                setCmRight(xd);
                                view.setX(xd - handle.getCenterX());
                            }

                            // Uses the handle's top-left corner in screen coordinates, because
                            // findCellViewAt compares against each cell's screen rectangle. The
                            // search starts from the handle's parent, which is also the marker's
                            // parent.
                            int[] pos = new int[2];
                            view.getLocationOnScreen(pos);
                            CellView selectedCell = (CellView) findCellViewAt((ViewGroup) view.getParent(), pos[0], pos[1]);
                            if (selectedCell != null) {
                                extMarkedCell = selectedCell;
                                Log.d(TAG, "" + markedCell + ":" + extMarkedCell);
                                // Distinct cells produce a colon-joined range name, and the same
                                // cell keeps its own name. setName forwards either one to
                                // subscribed observers.
                                if (!markedCell.getName().equals(extMarkedCell.getName())) {
                                    this.setName(markedCell.getName() + ":" + extMarkedCell.getName());
                                } else {
                                    this.setName(markedCell.getName());
                                }
                                if (listener != null)
                                    listener.onSelection(index, markedCell, extMarkedCell);
                            }
                        }
                        break;
                    default:
                        // Other actions such as cancel are declined without redrawing.
                        return false;
                }
                view.invalidate();
                return true;
            });
        }
    }

    /**
     * Depth-first search that returns the first CellView whose screen rectangle contains (x, y),
     * or null. Results from nested groups are accepted only if isShown(). A CellView that is a
     * direct child is matched on geometry alone.
     */
    private View findCellViewAt(ViewGroup parent, float x, float y) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                View view = findCellViewAt(((ViewGroup) child), x, y);
                if (view != null && view.isShown()) {
                    return view ;
                }
            }
            else if (child instanceof CellView){
                int[] pos = new int[2];
                child.getLocationOnScreen(pos);
                Rect viewRect ;
                viewRect = new Rect(pos[0],
                        pos[1],
                        pos[0] + child.getWidth(),
                        pos[1] + child.getHeight());
                // Rect.contains includes the left and top edges but excludes the right and bottom,
                // so a point on a shared border belongs to the cell to its right or below.
                if(viewRect.contains((int) x, (int) y))
                    return child;
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handle becomes a sibling in the same parent, so its X and Y share the coordinate
        // space of the cm edges. Attached again, the marker finds its handle there still.
        if( isHandle && handle.getParent() == null )
            ((ViewGroup)this.getParent()).addView(handle);
    }

    public void markCell(CellView mark) {
        markCell(mark, mark);
    }

    /**
     * The fields change at once, but the animation is posted, so callers that read markedCell
     * right away already see the new cell. The edges animate from their current values over
     * DURATION with deceleration.
     */
    public void markCell(CellView markCell, CellView extMarkCell) {
        markedCell = markCell;
        extMarkedCell = extMarkCell;
        threadHandler.post(() -> {
            if (startAnimationCellView != null) {
                Log.d(TAG, "markCell animation: markedCell.getLeft() "
                        + markCell.getLeft() + " - startAnimation.getLeft() "
                        + getCmLeft());
            }
            // Vertical edges come from the cell's parent row, because a cell's own top and bottom
            // are measured inside that row.
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(this, "cmLeft", markCell.getLeft());
            ObjectAnimator animation2 = ObjectAnimator.ofFloat(this, "cmTop", ((ViewGroup)markCell.getParent()).getTop());
            ObjectAnimator animation3 = ObjectAnimator.ofFloat(this, "cmRight", extMarkCell.getRight());
            ObjectAnimator animation4 = ObjectAnimator.ofFloat(this, "cmBottom", ((ViewGroup)extMarkCell.getParent()).getBottom());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animation1).with(animation2).with(animation3).with(animation4);
            animatorSet.setDuration(DURATION);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();

            if (handle != null) {
                handle.animate()
                        .translationX(extMarkCell.getRight() - handle.getCenterX())
                        .translationY(((ViewGroup) extMarkCell.getParent()).getBottom() - handle.getCenterY())
                        .setDuration(DURATION)
                        .start();
            }
        });
    }

    public void updateMark(){
        updateMark(100);
    }

    /**
     * Sets the edges and handle without animation after duration milliseconds, from the current
     * markedCell and extMarkedCell. It does nothing while no cell has been marked.
     */
    public void updateMark(int duration){
        if (markedCell != null) {
            threadHandler.postDelayed(() -> {
                if (startAnimationCellView != null){
                    Log.d(TAG, "updateMark animation: markedCell.getLeft() "
                            + markedCell.getLeft() + " - startAnimation.getLeft() "
                            + getCmLeft());
                }
                setCmLeft(markedCell.getLeft());
                setCmTop(((ViewGroup)markedCell.getParent()).getTop());
                setCmRight(extMarkedCell.getRight());
                setCmBottom(((ViewGroup)extMarkedCell.getParent()).getBottom());
                if (handle != null) {
                    handle.setX(extMarkedCell.getRight() - handle.getCenterX());
                    handle.setY(((ViewGroup) extMarkedCell.getParent()).getBottom() - handle.getCenterY());
                }
            }, duration);
        }
    }

    public float getCmLeft() {
        return cmLeft;
    }

    /**
     * Example: a cell left of 100 is stored as 104, half the stroke inside.
     */
    public void setCmLeft(float left) {
        this.cmLeft = left + STROKE_WIDTH/2f;
    }

    public float getCmTop() {
        return cmTop;
    }

    public void setCmTop(float top) {
        this.cmTop = top + STROKE_WIDTH/2f;
    }

    public float getCmRight() {
        return cmRight;
    }

    public void setCmRight(float right) {
        this.cmRight = right - STROKE_WIDTH/2f;
    }

    public float getCmBottom() {
        return cmBottom;
    }

    public void setCmBottom(float bottom) {
        this.cmBottom = bottom - STROKE_WIDTH/2f;
    }

    /**
     * Recolors only the border and the handle. The fill keeps the color given to the constructor.
     */
    public void setColor(int color){
        border.setColor(color);
        if (handle != null){
            handle.setColor(color);
        }
    }

    /**
     * Snaps the marker and handle to a single cell, with no animation, on the next main-thread
     * turn.
     */
    public void setStartAnimationCellView(CellView aniCellView) {
        this.startAnimationCellView = aniCellView;

        threadHandler.post(() -> {
            setCmLeft(aniCellView.getLeft());
            setCmTop(((ViewGroup) aniCellView.getParent()).getTop());
            setCmRight(aniCellView.getRight());
            setCmBottom(((ViewGroup) aniCellView.getParent()).getBottom());
            if (handle != null) {
                handle.setX(aniCellView.getRight() - handle.getCenterX());
                handle.setY(((ViewGroup) aniCellView.getParent()).getBottom() - handle.getCenterY());
            }
        });
    }

    public CellView getStartAnimationCellView() {
        return startAnimationCellView;
    }

    public CellView getOwnerCell() {
        return ownerCell;
    }

    public void setOwnerCell(CellView ownerCell) {
        this.ownerCell = ownerCell;
    }

    public CellView getMarkedCell() {
        return markedCell;
    }

    /**
     * A PublishSubject does not replay, so a name set before anyone subscribes is never delivered
     * to later observers.
     */
    public void setName(String name) {
        this.name = name;
        if (changeableName.hasObservers()) changeableName.onNext(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Each observer passed here gets every later name change from setName.
     */
    public void setChangeableNameObserver(Observer<String> changeableNameObserver) {
        changeableName.subscribe(changeableNameObserver);
    }

    /**
     * Lets this marker follow another marker's name changes: it adopts the name and snaps back
     * onto its own markedCell. It assigns the field directly rather than calling setName, so the
     * received name is not published again.
     */
    public Observer<String> getChangeableNameObserver() {
        return new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                name = s;
                setStartAnimationCellView(markedCell);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    public void setMarkedCell(CellView markedCell) {
        this.markedCell = markedCell;
    }

    /**
     * True only for GONE; INVISIBLE counts as not gone.
     */
    public boolean isGone(){
        return this.getVisibility() == View.GONE;
    }

    /**
     * Hides the marker and its handle together.
     */
    public void gone(){
        this.setVisibility(View.GONE);
        if (handle != null) handle.setVisibility(View.GONE);
    }

    /**
     * Shows the marker and its handle together.
     */
    public void arise(){
        this.setVisibility(View.VISIBLE);
        if (handle != null) handle.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the handle and leaves the rectangle showing.
     */
    public void handleGone(){
        if (handle != null) handle.setVisibility(View.GONE);
    }

    public void handleArise(){
        if (handle != null) handle.setVisibility(View.VISIBLE);
    }

    /**
     * The fill is drawn first so the border sits on top. The edge setters never invalidate, and
     * invalidate() here requests another frame on every draw, which is how animated edge values
     * reach the screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(cmLeft, cmTop, cmRight, cmBottom, surface);
        canvas.drawRect(cmLeft, cmTop, cmRight, cmBottom, border);
        invalidate();
    }

    /**
     * An 80-pixel square drawn above siblings at z 10. It uses a software layer so the paint's
     * shadow layer is rendered.
     */
    public static class Handle extends LinearLayout {

        public static final float HANDLE_SIZE = 80f;
        private static final float DRAW_SIZE = 20;
        private static final float SIZE_FACTOR = 0.85f;
        private View.OnTouchListener listener;
        private Paint surface;
        Type type;
        /**
         * Extra size in pixels for the press effect. It runs from 0 at rest to 10 while pressed.
         */
        private float aniFactor = 0f;

        public Handle(Context context, int color, Type type){
            super(context);
            this.type = type;
            this.setLayoutParams(new ViewGroup.LayoutParams((int)(HANDLE_SIZE), (int)(HANDLE_SIZE)));
            this.setVerticalGravity(Gravity.CENTER);
            this.setHorizontalGravity(Gravity.CENTER);
            this.setZ(10);
            surface = new Paint(Paint.ANTI_ALIAS_FLAG);
            surface = new Paint();
            surface.setColor(color);
            surface.setStyle(Paint.Style.FILL);
            surface.setShadowLayer(10, 3, 3, Color.GRAY);
            this.setLayerType(LAYER_TYPE_SOFTWARE, surface);
            this.setWillNotDraw(false);
        }

        /**
         * Pressing grows the shape to aniFactor 10, and releasing pulses it 0→10→0 over 300 ms.
         * The event then goes to the stored listener, whose result decides whether the gesture is
         * consumed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    post(() -> {
                        Log.d(TAG, "Click down!");
                        ObjectAnimator animation1 = ObjectAnimator.ofFloat(this, "aniFactor", 10f);
                        animation1.setDuration(300);
                        animation1.setInterpolator(new DecelerateInterpolator());
                        animation1.start();
                    });
                    break;
                case MotionEvent.ACTION_UP:
                    post(() -> {
                        Log.d(TAG, "Click up!");
                        ObjectAnimator animation1 = ObjectAnimator.ofFloat(this, "aniFactor", 0f, 10f, 0f);
                        animation1.setDuration(300);
                        animation1.setInterpolator(new DecelerateInterpolator());
                        animation1.start();
                    });
                    break;
            }
            if (listener != null) return listener.onTouch(this, e);
            return super.onInterceptTouchEvent(e);
        }

        /**
         * Overridden to keep the listener in this class only, so touches reach it through
         * onTouchEvent above rather than through View's own listener dispatch.
         */
        @Override
        public void setOnTouchListener(OnTouchListener listener) {
            this.listener = listener;
        }

        public void setAniFactor(float aniFactor) {
            this.aniFactor = aniFactor;
        }

        /**
         * Half the width by shift: 80 gives 40. It is 0 before the first layout.
         */
        public int getCenterX(){
            return getWidth() >> 1;
        }

        public int getCenterY(){
            return getHeight() >> 1;
        }

        public void setColor(int color){
            surface.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A rectangle is inset by 20/0.85 ≈ 23.5 px minus aniFactor, about 13.5 px when
            // pressed. A circle has radius 20×0.85 = 17 px plus aniFactor, which is 27 px when
            // pressed.
            switch (type) {
                case RECTANGLE:
                    float inset = DRAW_SIZE / SIZE_FACTOR - aniFactor;
                    canvas.drawRect(getLeft() + inset,
                            getTop() + inset,
                            getRight() - inset,
                            getBottom() - inset,
                            surface);
                    break;
                case CIRCLE:
                    float radius = DRAW_SIZE * SIZE_FACTOR + aniFactor;
                    canvas.drawCircle(getCenterX(), getCenterY(), radius, surface);
                    break;
            }
            // Requests a new frame on every draw, so aniFactor changes appear without the setter
            // invalidating.
            invalidate();
        }

        public enum Type {CIRCLE, RECTANGLE}
    }

    /**
     * Drag order: onStartSelection on press, onSelection for each move that lands on a cell,
     * onEndSelection on release. onClick fires for a tap, just before that release is handled.
     */
    public interface CellMarkerListener {
        void onClick(Handle handle, CellView markedCell, CellView extMarkedCell);
        void onSelection(int index, CellView markedCell, CellView extMarkedCell);
        void onStartSelection(int index);
        void onEndSelection(int index, CellView markedCell, CellView extMarkedCell);
    }

    /**
     * Echoed back as the first argument of the selection callbacks.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setCellMarkerListener(CellMarkerListener listener) {
        this.listener = listener;
    }
}
