/*
 * Draws the scanning frame: the whole view is dimmed except a square in its centre, which gets
 * green corner brackets. update() sets the square from the view size, getArea() hands it to
 * callers as a Rect, and onDraw() paints from those bounds.
 */
package com.lorvavex.codescanner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class HoverView extends View {
    private float strokeWidth;
    private Paint linePaint = new Paint();
    private Paint areaPaint;
    private int left,right,top,bottom;

    public HoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint.setColor(Color.GREEN);
        linePaint.setStyle(Paint.Style.STROKE);

        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(strokeWidth);

        areaPaint = new Paint();
        areaPaint.setStyle(Paint.Style.FILL);
        // Alpha 80 of 255 gives a translucent black, so whatever lies under the view stays
        // visible.
        areaPaint.setARGB(80,0,0,0);
    }

    /**
     * The square is a fixed 600 pixels, not density-scaled: with w=1080 and h=1920 it spans
     * 240..840 by 660..1260.
     */
    public void update(int w,int h){
        left = w/2 - 300;
        right = w/2 + 300;
        top = h/2 - 300;
        bottom = h/2 + 300;

        invalidate();
    }

    public Rect getArea(){
        return new Rect(left,top,right,bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw shadow area
        canvas.drawRect(0,0,getWidth(),top,areaPaint);
        // The top and bottom bands span the full width, so the side strips cover only top..bottom
        // and no area is dimmed twice.
        canvas.drawRect(0,top,left,bottom,areaPaint);
        canvas.drawRect(right,top,getWidth(),bottom,areaPaint);
        canvas.drawRect(0,bottom,getWidth(),getHeight(),areaPaint);

        int line_length = dipToPixel(15);
        // Half the stroke width; lengthening some segments by it makes the thick lines meet at the
        // corner without a notch, so a 6 px stroke extends them by 3 px.
        int overlap = (int)(strokeWidth / 2f);
        //top_left
        canvas.drawLine(left,top,left + line_length,top,linePaint);
        canvas.drawLine(left,top - overlap,left,top + line_length,linePaint);

        //top_right
        canvas.drawLine(right - line_length,top,right + overlap,top,linePaint);
        canvas.drawLine(right,top,right,top + line_length,linePaint);

        //bottom_left
        canvas.drawLine(left,bottom - line_length,left,bottom + overlap,linePaint);
        canvas.drawLine(left,bottom,left + line_length,bottom,linePaint);

        //bottom_right
        canvas.drawLine(right,bottom - line_length,right,bottom + overlap,linePaint);
        canvas.drawLine(right - line_length,bottom,right,bottom,linePaint);
    }

    private int dipToPixel(int dip){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,
                getResources().getDisplayMetrics());
    }
}
