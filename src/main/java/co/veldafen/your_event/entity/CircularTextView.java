/*
 * Text view that paints a filled disc with a ring behind its text. draw paints the stroke color as
 * a full circle, then the solid color as a smaller circle on top, leaving a ring strokeWidth
 * pixels wide, and then runs the normal text drawing. Both colors start as 0, which is
 * transparent, until the setters are called.
 */
package co.veldafen.your_event.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {
    int solidColor;
    int strokeColor;

    private float strokeWidth;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint solidPaint = new Paint();
        solidPaint.setColor(solidColor);
        solidPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        int height = this.getHeight();
        int width = this.getWidth();

        // The larger side becomes the diameter: a 40 by 60 view gives a diameter of 60 and a
        // radius of 30, and the view is resized to 60 by 60.
        int diameter = height>width?height:width;
        int radius = diameter/2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(radius, radius, radius, strokePaint);
        canvas.drawCircle(radius, radius, radius - strokeWidth, solidPaint);

        super.draw(canvas);
    }

    public void setStrokeWidth(int dp){
        // Converts dp to pixels with the screen density: 2 dp at density 3 gives 6 pixels.
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp*scale;
    }

    public void setStrokeColor(String strokeColor){
        this.strokeColor = Color.parseColor(strokeColor);
    }

    public void setSolidColor(String solidColor){
        this.solidColor = Color.parseColor(solidColor);
    }
}
