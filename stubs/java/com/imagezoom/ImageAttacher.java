/*
 * A stand-in for the com.imagezoom ImageAttacher library (not served by the registry): attaches
 * pinch zoom, drag and tap to an ImageView through its image matrix. Only what Timetable uses.
 */
package com.imagezoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ImageAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {
    /** Zoom limits relative to the picture fitted in the view; shared by every attacher. */
    public static float MAX_ZOOM = 3.0f;
    public static float MIN_ZOOM = 1.0f;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    private final ImageView imageView;
    private final Matrix base = new Matrix();  // fits the drawable in the view
    private final Matrix user = new Matrix();  // the zoom and pan on top of it
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;
    private OnMatrixChangedListener matrixListener;
    private Drawable fitted;
    private int fittedW = -1, fittedH = -1;

    public ImageAttacher(ImageView view) {
        imageView = view;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        view.getViewTreeObserver().addOnPreDrawListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float zoom = getScale();
                float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * d.getScaleFactor()));
                user.postScale(target / zoom, target / zoom, d.getFocusX() - imageView.getPaddingLeft(), d.getFocusY() - imageView.getPaddingTop());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) return false;
                user.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF r = getDisplayRect();
                float x = e.getX() - imageView.getPaddingLeft(), y = e.getY() - imageView.getPaddingTop();
                if (photoTapListener == null || r == null || !r.contains(x, y)) return false;
                photoTapListener.onPhotoTap(imageView, (x - r.left) / r.width(), (y - r.top) / r.height());
                return true;
            }
        });
        fit();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Refits when the view gets a new drawable (e.g. when a loader delivers it) or a new size. */
    @Override
    public boolean onPreDraw() {
        if (imageView.getDrawable() != fitted || imageView.getWidth() != fittedW || imageView.getHeight() != fittedH) fit();
        return true;
    }

    private float getScale() {
        float[] v = new float[9];
        user.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private float viewW() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float viewH() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /** The drawable's displayed rect (inside the view's padding), or null when there is none. */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Matrix m = new Matrix(base);
        m.postConcat(user);
        m.mapRect(r);
        return r;
    }

    private void fit() {
        Drawable d = imageView.getDrawable();
        fitted = d;
        fittedW = imageView.getWidth();
        fittedH = imageView.getHeight();
        base.reset();
        user.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewW() > 0 && viewH() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewW(), viewH()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the picture centred when smaller than the view, edge to edge when larger. */
    private void apply() {
        RectF r = getDisplayRect();
        if (r != null) {
            float dx = r.width() <= viewW() ? (viewW() - r.width()) / 2 - r.left
                    : r.left > 0 ? -r.left : r.right < viewW() ? viewW() - r.right : 0;
            float dy = r.height() <= viewH() ? (viewH() - r.height()) / 2 - r.top
                    : r.top > 0 ? -r.top : r.bottom < viewH() ? viewH() - r.bottom : 0;
            user.postTranslate(dx, dy);
        }
        Matrix m = new Matrix(base);
        m.postConcat(user);
        imageView.setImageMatrix(m);
        if (matrixListener != null && r != null) matrixListener.onMatrixChanged(getDisplayRect());
    }
}
