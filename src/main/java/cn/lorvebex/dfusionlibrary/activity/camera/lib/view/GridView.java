/*
 * Draws a rule-of-thirds guide over the view: two vertical and two horizontal lines at one and two
 * thirds of the current width and height. The paint, translucent white and anti-aliased, is set up
 * once in the constructor and reused on each draw.
 */
package cn.lorvebex.dfusionlibrary.activity.camera.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 取景九宫格线
 */
public class GridView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 255, 255, 255));
        // Stroke width follows screen density, so it is about one dp but never thinner than one
        // pixel.
        paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int i = 1; i < 3; i++) {
            // Float division keeps the lines at exact thirds; for a width of 1000 the vertical
            // lines sit at x = 333.33 and 666.67.
            canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, paint);
            canvas.drawLine(0, height * i / 3f, width, height * i / 3f, paint);
        }
    }
}
