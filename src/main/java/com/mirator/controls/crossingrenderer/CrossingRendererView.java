/*
 * Draws a crossing, fishbone marks or a bearing arrow into one 150x200 bitmap through
 * CrossingRendering, and stretches that bitmap over the whole view in onDraw. The bitmap is
 * created by the first show call and reused by every later one, so each rendering overwrites the
 * last. Paints for background, selected and unused roads are built during construction from
 * attributes or resource colors. The selected and unused paints can be replaced later and take
 * effect on the next rendering. Nothing is drawn until a show method has set the rectangles.
 */
package com.mirator.controls.crossingrenderer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.controls.R;
import com.mirator.userapi.outmsg.Maneuver;

import timber.log.Timber;

public class CrossingRendererView extends View
{
	private final static  int		WIDTH		 = 150;
	private final static int 		HEIGHT		 = 200;

	private Bitmap mCrossingBitmap = null;
	private Paint  mBGPaint        = null;
	private Paint  mSelectedPaint  = null;
	private Paint  mUnusedPaint    = null;

	private Rect   mCanvasRect;
	private Rect   mCrossingRect;

	/**
	 * Set only by showManeuver; showDistanceUpdate reads it to decide whether fishbones apply.
	 */
	private Maneuver mLastUpdateManeuver;

	public CrossingRendererView(Context context)
	{
		super(context);
		init(null, 0);
	}

	public CrossingRendererView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public CrossingRendererView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Renders the maneuver's crossing over the shared bitmap and stores the maneuver for later
	 * distance updates.
	 */
	public void showManeuver(Maneuver maneuver)
	{
		if(mCrossingBitmap == null)
		{
			mCrossingBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		}
		CrossingRendering.renderCrossing(getContext().getResources(), maneuver, mCrossingBitmap, mBGPaint, mSelectedPaint, mUnusedPaint);
		mCrossingRect  = new Rect(  0, 0, mCrossingBitmap.getWidth(), mCrossingBitmap.getHeight());
		mCanvasRect    = new Rect();
		mLastUpdateManeuver = maneuver;
		invalidate();
	}
	/**
	 * Leaves the current image untouched when no maneuver was shown or the last one takes no
	 * fishbones.
	 */
	public void showDistanceUpdate(int fishbonesLeft, int fishbonesRight)
	{
		if(mLastUpdateManeuver == null ||
           mLastUpdateManeuver.isAtDestination() ||
           mLastUpdateManeuver.isForcedUTurn() ||
           mLastUpdateManeuver.isHeadingIntoDeadEnd() ||
           mLastUpdateManeuver.isHeadingIntoWrongWay())
		{
			return;
		}
		if(mCrossingBitmap == null)
		{
			mCrossingBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		}

		CrossingRendering.renderFishbones(fishbonesLeft, fishbonesRight, mCrossingBitmap, mBGPaint, mSelectedPaint, mUnusedPaint);
		mCrossingRect  = new Rect(  0, 0, mCrossingBitmap.getWidth(), mCrossingBitmap.getHeight());
		mCanvasRect    = new Rect();
		invalidate();
	}

	/**
	 * Draws with the selected paint only; the compound computes the angle as direction minus
	 * heading.
	 */
	public void showBearingUpdate(int bearingDeltaAngle)
	{
		if(mCrossingBitmap == null)
		{
			mCrossingBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		}

		CrossingRendering.RenderBearing(bearingDeltaAngle, mCrossingBitmap, mSelectedPaint);
		mCrossingRect  = new Rect(  0, 0, mCrossingBitmap.getWidth(), mCrossingBitmap.getHeight());
		mCanvasRect    = new Rect();
		invalidate();
	}
	private void init(AttributeSet attrs, int defStyle)
	{
		// -1 is MATCH_PARENT for both width and height.
		setLayoutParams(new ViewGroup.LayoutParams(-1,-1));

		setAttributes(attrs);
	}

	protected void setAttributes(AttributeSet attset)
	{
		// Without XML attributes, the resource colors are used directly.
		if (attset != null)
		{
			TypedArray a = getContext().getTheme().obtainStyledAttributes(
					attset, R.styleable.CrossingRenderer, 0, 0);

			try
			{
				int mSelectedColor   = a.getColor(R.styleable.CrossingRenderer_selectedColor, getResources().getColor(R.color.crossingrenderer_selected));
				int mUnusedColor     = a.getColor(R.styleable.CrossingRenderer_unusedColor, getResources().getColor(R.color.crossingrenderer_unused));
				int mBGColor         = a.getColor(R.styleable.CrossingRenderer_backgroundColor, getResources().getColor(R.color.crossingrenderer_background));

				mBGPaint = new Paint();
				mBGPaint.setColor(mBGColor);
				mBGPaint.setStyle(Style.FILL);

				setSelectedRoadPaint(mSelectedColor);

				setUnusedRoadPaint(mUnusedColor);

			}
			catch(Exception e)
			{
				Timber.e(e, "Error in setAttributes of CrossingRenderer");
			}
			finally
			{
				a.recycle();
			}
		}
		else
		{
			int mSelectedColor   = getResources().getColor(R.color.crossingrenderer_selected);
			int mUnusedColor     = getResources().getColor(R.color.crossingrenderer_unused);
			int mBGColor         = getResources().getColor(R.color.crossingrenderer_background);

			mBGPaint = new Paint();
			mBGPaint.setColor(mBGColor);
			mBGPaint.setStyle(Style.FILL);

			setSelectedRoadPaint(mSelectedColor);

			setUnusedRoadPaint(mUnusedColor);
		}
	}
	
	/**
	 * Builds a new Paint on each call, so a change affects only later renderings, not the bitmap
	 * already drawn.
	 */
	protected void setUnusedRoadPaint(int color)
	{
		mUnusedPaint = new Paint();
		mUnusedPaint.setColor(color);
		mUnusedPaint.setStyle(Style.FILL);
		
	}
	
	protected void setSelectedRoadPaint(int color)
	{
		mSelectedPaint = new Paint();
		mSelectedPaint.setColor(color);
		mSelectedPaint.setStyle(Style.FILL);
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// mCanvasRect stays null until a show method has run, so nothing is drawn before that.
		if(mCanvasRect != null)
		{
			// The whole bitmap is scaled to the canvas: 150x200 onto 300x400 is doubled, and a
			// canvas of another shape stretches it unevenly.
			mCanvasRect.set(0,0, canvas.getWidth(), canvas.getHeight());
			canvas.drawBitmap(mCrossingBitmap, mCrossingRect, mCanvasRect, null);
		}
	}
}
