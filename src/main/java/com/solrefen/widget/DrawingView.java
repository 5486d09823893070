/*
 * Sets up a View for erasing strokes over an overlay, holding paints, paths, bitmaps and drawing
 * state. Both constructors pass through init, which gives the overlay color and reveal size their
 * defaults and builds two paints. One paint erases every pixel it strokes. The other is configured
 * for smooth bitmap drawing. The attribute set given to init is not read, so both constructors
 * leave the view in the same state.
 */
package com.solrefen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View {
	private static final String TAG = "WScratchView";

	/**
	 * Default for mOverlayColor, copied in init. The DEFAULT_REVEAL_SIZE value below is likewise
	 * copied into mRevealSize.
	 */
	private final int DEFAULT_COLOR = Color.DKGRAY;
	private final int DEFAULT_REVEAL_SIZE = 30;
	public static final int DEFAULT_SCRATCH_TEST_SPEED = 4;
	
	List<Path> mPathList = new ArrayList<Path>();
	private Bitmap mScratchBitmap;
	private Bitmap mScratchedTestBitmap;
	private Canvas mScratchedTestCanvas;
	private boolean mIsScratchable = true;
	private boolean mIsAntiAlias = false;
	private Paint mOverlayPaint;
	private Paint mBitmapPaint;
	private Path path;
	private Matrix mMatrix;
	private float startX = 0;
	private float startY = 0;
	private int mOverlayColor;
	private int mRevealSize;
	private Context mContext;
	private boolean mScratchStart = false;
	private Drawable mScratchDrawable = null;
	private boolean mClearCanvas = false;
	private boolean mIsClickable = false;
	
	public DrawingView(Context context){
		super(context);
		// The context-only constructor passes null attributes, which init accepts because it never
		// reads them.
		init(context, null);
	}
	
	public DrawingView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;

		mOverlayColor = DEFAULT_COLOR;
		mRevealSize = DEFAULT_REVEAL_SIZE;

		mOverlayPaint = new Paint();
		// In CLEAR mode any pixel this paint strokes becomes fully transparent, so a stroke wipes
		// the target instead of painting color onto it; round caps and joins keep stroke ends and
		// corners smooth.
		mOverlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mOverlayPaint.setStyle(Paint.Style.STROKE);
		mOverlayPaint.setStrokeCap(Paint.Cap.ROUND);
		mOverlayPaint.setStrokeJoin(Paint.Join.ROUND);
		
		if (mScratchDrawable != null) {
			mScratchBitmap = ((BitmapDrawable) mScratchDrawable).getBitmap();
		}

		// Filtering smooths scaled bitmap pixels, and dithering reduces color banding.
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setFilterBitmap(true);
		mBitmapPaint.setDither(true);
	}

}
