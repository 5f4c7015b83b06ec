/*
 * Draws an animated scan line: a thin horizontal strip centred in the view, filled from a sliding
 * half-width window of the scan bitmap so the picture appears to sweep back and forth. update()
 * sets the target strip from the view size, and onDraw() moves the window one step and invalidates
 * itself, so it redraws every frame.
 */
package com.lorvavex.codescanner.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorvavex.codescanner.R;

public class BarcodeHoverView extends View{
    private Bitmap image;
    private Paint paint = new Paint();

    private int barWidth;
    private int barOffset;
    private int delta;

    private Rect source;
    private Rect destination;

    private int left,right,top,bottom;

    public BarcodeHoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dipToPixel(2));

        image = BitmapFactory.decodeResource(getResources(),R.mipmap.scan);
        source = new Rect();
        destination = new Rect();
        barOffset = 0;
        // The window covers half the image, so its left edge can range from 0 to barWidth without
        // leaving the bitmap.
        barWidth = image.getWidth() / 2;
        delta = dipToPixel(10);
    }

    /**
     * At density 3 with w=1080 and h=1920, the area spans 240..840 by 945..975, and the line is
     * drawn into rows 957..963 around its centre 960.
     */
    public void update(int w,int h){
        left = w/2 - dipToPixel(100);
        right = w/2 + dipToPixel(100);
        top = h/2 - dipToPixel(5);
        bottom = h/2 + dipToPixel(5);

        int y = top + (bottom - top)/2;
        destination.left = left;
        destination.top = y - dipToPixel(1);
        destination.right = right;
        destination.bottom = y + dipToPixel(1);

        invalidate();
    }

    public Rect getArea(){
        return new Rect(left,top,right,bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        source.left = barOffset;
        source.top = 0;
        source.right = barOffset + barWidth;
        source.bottom = image.getHeight();

        // The offset advances after the window is taken and bounces at the ends: with barWidth 100
        // and delta 30, offset 90 draws 90..190, then 120 is clamped to 100 and delta flips to
        // -30.
        barOffset += delta;

        if(barOffset > barWidth){
            barOffset = barWidth;
            delta *= -1;
        }
        else if(barOffset < 0){
            barOffset = 0;
            delta *= -1;
        }

        canvas.drawBitmap(image,source,destination,paint);
        invalidate();
    }

    private int dipToPixel(int dip){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,
                getResources().getDisplayMetrics());
    }
}
