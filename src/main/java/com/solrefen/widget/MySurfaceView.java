/*
 * A SurfaceView that switches between its first laid-out geometry and the full display size when
 * the orientation changes. Each constructor registers a one-shot layout listener that records the
 * view's size and position after the first layout. On a landscape change the view takes the
 * display size and moves to its parent's origin. On a portrait change it gets back the recorded
 * values. onMeasure uses the stored dimensions once either is non-zero, and the parent's measure
 * specs otherwise. An optional listener hears which orientation was applied.
 */
package com.solrefen.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.solrefen.widget.listener.OnConfigurationChangedListener;

public class MySurfaceView
    extends SurfaceView {
    private int originalViewX;
    private int originalViewY;
    /**
     * mVideoWidth and mVideoHeight stay 0 until setDimensions runs; both being 0 makes onMeasure
     * defer to the parent's specs.
     */
    private int originalViewWidth, originalViewHeight, mVideoWidth, mVideoHeight;
    private OnConfigurationChangedListener onConfigurationChangedListener;

    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        storeDefaultValues();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        storeDefaultValues();
    }

    public MySurfaceView(Context context) {
        super(context);
        storeDefaultValues();
    }
    
    public void setOnConfigurationChangedListener(OnConfigurationChangedListener _onConfigurationChangedListener) {
        onConfigurationChangedListener = _onConfigurationChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mVideoHeight == 0 && mVideoWidth == 0) {
            // With a minimum of 0, getDefaultSize returns the spec size for AT_MOST and EXACTLY
            // and returns 0 for UNSPECIFIED.
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);

            setMeasuredDimension(width, height);
        } else {
            // Once a dimension is set, the parent's constraints are ignored, and the new size is
            // used on the next measure pass.
            setMeasuredDimension(mVideoWidth, mVideoHeight);
        }
    }

    public void storeDefaultValues() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                originalViewWidth = getWidth();
                originalViewHeight = getHeight();
                originalViewX = getLeft();
                originalViewY = getTop();

                // The listener removes itself after the first callback, so later layouts such as
                // the enlarged landscape one cannot overwrite the recorded geometry; the older
                // method name is needed below API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Note the argument order: height first, then width.
     */
    public void setDimensions(int screen_height, int screen_width) {
        mVideoHeight = screen_height;
        mVideoWidth = screen_width;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In case of landscape mode, we want the player to fill window.
            final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            // For example, a 1920x1080 display gives mVideoWidth 1920 and mVideoHeight 1080.
            int newWidth = size.x;
            int newHeight = size.y;
            
            // We can now set all the new values, size and position.
            setDimensions(newHeight, newWidth);
            setX(0);
            setY(0);

            // The listener is optional and is called only after the new geometry has been stored.
            if (onConfigurationChangedListener != null) {
                onConfigurationChangedListener.onLandscapeOrientation();
            }
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Set the original size to the player.
            setDimensions(originalViewHeight, originalViewWidth);
            // Because originalViewX came from getLeft(), setX with it brings the translation back
            // to zero. If no layout had finished yet, the stored values are all 0 and onMeasure
            // falls back to the parent's specs.
            setX(originalViewX);
            setY(originalViewY);
            
            if (onConfigurationChangedListener != null) {
                onConfigurationChangedListener.onPortraitOrientation();
            }
        }
    }

}
