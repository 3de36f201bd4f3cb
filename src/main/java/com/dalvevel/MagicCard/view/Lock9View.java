/*
 * Touch events build connected, an ordered list of dot numbers. connect adds each newly touched
 * dot, plus any dot jumped over in a straight line, and reports the list as a fresh int array each
 * time. onDraw draws lines between consecutive connected dots and a trailing line to the last
 * touch point, and fills connected dots. All geometry comes from the width alone: the view is
 * forced square, and each cell is a third of the width.
 */
package com.dalvevel.MagicCard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture lock. A finger connects dots (numbered 1 to 9, row by row); each new dot is
 * reported to onNodeConnected, and lifting the finger reports the whole gesture to
 * onGestureFinished. setUnlock(false) stops it taking input.
 */
public class Lock9View extends View {

    public interface GestureCallback {
        /**
         * Both callbacks get a new array built by numbers(), so a listener may keep it.
         */
        void onNodeConnected(@NonNull int[] numbers);

        void onGestureFinished(@NonNull int[] numbers);
    }

    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dots in the order they were connected, with no duplicates, because connect checks contains
     * first.
     */
    private final List<Integer> connected = new ArrayList<>();
    private GestureCallback callback;
    private boolean unlock = true;
    /**
     * Last touch point, the free end of the line that onDraw draws from the last dot.
     */
    private float touchX, touchY;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        nodePaint.setColor(Color.parseColor("#5A78FF"));
        linePaint.setColor(Color.parseColor("#5A78FF"));
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square, as wide as it is allowed
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Height is ignored so that rows are as tall as columns; centerY uses the same cell size
        // as centerX.
        setMeasuredDimension(size, size);
    }

    private float cell() {
        return getWidth() / 3f;
    }

    private float centerX(int node) {
        // Example: with a width of 300 the cell is 100, so node 6 has column 5%3=2 and row 5/3=1,
        // and its centre is (250, 150).
        return ((node - 1) % 3 + 0.5f) * cell();
    }

    private float centerY(int node) {
        return ((node - 1) / 3 + 0.5f) * cell();
    }

    /** The dot under (x, y), within a third of a cell from its centre; 0 if none. */
    private int nodeAt(float x, float y) {
        // Before layout the width is 0, so every cell and hit radius would be 0.
        if (getWidth() == 0) {
            return 0;
        }
        for (int node = 1; node <= 9; node++) {
            float dx = x - centerX(node), dy = y - centerY(node);
            // The hit radius is a third of a cell (33.3px at a width of 300), wider than the drawn
            // dot, whose radius is a fifth of a cell (20px).
            if (Math.sqrt(dx * dx + dy * dy) < cell() / 3) {
                return node;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!unlock) {
            // Not consuming the down event means no further events of that gesture reach this
            // view.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new gesture from an empty list.
                connected.clear();
                connect(nodeAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                connect(nodeAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                connect(nodeAt(touchX, touchY));
                // A lift with no dots touched reports nothing; the array is built before the list
                // is cleared.
                if (!connected.isEmpty() && callback != null) {
                    callback.onGestureFinished(numbers());
                }
                connected.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without onGestureFinished.
                connected.clear();
                break;
        }
        invalidate();
        // Consuming the event is what keeps MOVE and UP events coming.
        return true;
    }

    private void connect(int node) {
        // 0 means the finger is between dots; a dot already in the gesture is never added twice.
        if (node == 0 || connected.contains(node)) {
            return;
        }
        if (!connected.isEmpty()) {
            // passing straight over a dot between two others connects it too
            int last = connected.get(connected.size() - 1);
            int lr = (last - 1) / 3, lc = (last - 1) % 3, nr = (node - 1) / 3, nc = (node - 1) % 3;
            // Both the row sum and the column sum must be even for a dot to lie halfway: 1 then 9
            // gives rows 0+2 and columns 0+2, so the middle is 1*3+1+1=5. 1 then 6 has a row sum
            // of 1, so no dot is added.
            if ((lr + nr) % 2 == 0 && (lc + nc) % 2 == 0) {
                int middle = (lr + nr) / 2 * 3 + (lc + nc) / 2 + 1;
                // The middle dot gets no callback of its own; it shows up inside the single
                // onNodeConnected call made for node.
                if (!connected.contains(middle)) {
                    connected.add(middle);
                }
            }
        }
        connected.add(node);
        if (callback != null) {
            callback.onNodeConnected(numbers());
        }
    }

    private int[] numbers() {
        int[] numbers = new int[connected.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = connected.get(i);
        }
        return numbers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < connected.size(); i++) {
            canvas.drawLine(centerX(connected.get(i - 1)), centerY(connected.get(i - 1)),
                    centerX(connected.get(i)), centerY(connected.get(i)), linePaint);
        }
        if (!connected.isEmpty()) {
            int last = connected.get(connected.size() - 1);
            // After UP or CANCEL the list is empty, so the trailing line disappears on the redraw.
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int node = 1; node <= 9; node++) {
            // Connected dots are drawn filled and the rest as 3dp outlines.
            nodePaint.setStyle(connected.contains(node) ? Paint.Style.FILL : Paint.Style.STROKE);
            nodePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            canvas.drawCircle(centerX(node), centerY(node), cell() / 5, nodePaint);
        }
    }
}
