/*
 * Draws a pointer bitmap rotated about its centre by the bearing last given to setBearing. Each
 * constructor runs the same setup: it decodes the bitmap, records its size and centre, and creates
 * the paint and the matrix. The view sizes itself to the bitmap, and callers must invalidate it
 * after setBearing before the new angle is drawn.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class KiblatView extends View {

    Bitmap bitmap;
    Paint paint;
    Resources res;
    private int lebar;
    private int tinggi;
    int px;
    int py;
    Matrix matrix;
    private float busur;

    public KiblatView(Context context) {
        super(context);
        initKiblatView();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        res = getResources();
        bitmap = BitmapFactory.decodeResource(res, R.drawable.kiblat_pointer_400);
        lebar = bitmap.getWidth();
        tinggi = bitmap.getHeight();
        // Rotation pivot at the bitmap's centre, found by integer division; a width of 401 gives
        // 200.
        px = lebar / 2;
        py = tinggi / 2;
        matrix = new Matrix();
    }

    public KiblatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKiblatView();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        res = getResources();
        bitmap = BitmapFactory.decodeResource(res, R.drawable.kiblat_pointer_400);
        lebar = bitmap.getWidth();
        tinggi = bitmap.getHeight();
        px = lebar / 2;
        py = tinggi / 2;
        matrix = new Matrix();
    }

    public KiblatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initKiblatView();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        res = getResources();
        bitmap = BitmapFactory.decodeResource(res, R.drawable.kiblat_pointer_400);
        lebar = bitmap.getWidth();
        tinggi = bitmap.getHeight();
        px = lebar / 2;
        py = tinggi / 2;
        matrix = new Matrix();
    }

    protected void initKiblatView() {
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored, so the view always takes exactly the bitmap's size.
        setMeasuredDimension(lebar, tinggi);
    }

    public void setBearing(float _bearing) {
        // Only stores the angle; nothing here triggers a redraw.
        busur = _bearing;
    }

    public float getBusur() {
        return busur;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset first so rotations do not pile up across draws. The negated angle turns the bitmap
        // counterclockwise by busur degrees about (px, py).
        matrix.reset();
        matrix.postRotate(-busur, px, py);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

}
