/*
 * Draws a map scale bar into an off-screen bitmap whose size is converted from dp to pixels. Each
 * new resolution triggers renderBitmap. It repeatedly asks CalcScale for a rounded distance that
 * fits the space left after the distance label, then measures that label, and stops once the bar
 * and label fit together. CalcScale rounds the distance and picks a block count through
 * FindBestDivider and havePreferedResult, and renderBitmap draws those blocks in alternating black
 * and white. Callers read the same bitmap through getBitmap after each change.
 */
package com.mirator.fona.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.mirator.userapi.common.Quantity;

import timber.log.Timber;

public class MapScale {
	private final float 	mDensity;
	private int 		mWidth;
	private int 		mHeight;

	private Bitmap 	mBitmap;
	private Canvas 	mCanvas;

	private Paint 	mBorderPaint;
	private Paint 	mBackgroundPaint;
	private Paint 	mBlockPaint;	
	private Paint 	mTextPaint;

	/**
	 * Scratch rectangle that getTextBounds reuses on each render.
	 */
	Rect mTextBounds = new Rect();

	private int PADDING = 10;

	private int  mResolution;

	private int 	mNumBlocks;
	private int		mBlockWidth;
	/**
	 * Label width from the last render; it persists across calls and seeds the first guess of the
	 * next render.
	 */
	private int		mDistanceTextWidth;
	private String	mDistanceText;

	private boolean renderBitmap()
	{
		int BORDER_WIDTH = 1;
		// The compound assignment truncates to int, e.g. a density of 2.75 gives a 2-pixel border.
		BORDER_WIDTH*=mDensity;

		int maxTextWidth = mWidth - BORDER_WIDTH * 6 - PADDING;

		// calc iteratively scale value
		boolean isMonotonicallyDecreased = true;
		do
		{
			String prevText = mDistanceText;
			int prevTextWidth = mDistanceTextWidth;
			// The bar is offered the width left after the previous label; on the very first render
			// that label width is zero, so the whole width is offered.
			if (!CalcScale(maxTextWidth - mDistanceTextWidth))
				return false;

			if (mDistanceText.equals(prevText))
			{
				// equal values can cause permanent loop -
				// prevent it..
				break;
			}

			// check again...
			mDistanceTextWidth = (int) mTextPaint.measureText(mDistanceText);

			if (mDistanceTextWidth <= 0)
				return false;

			// The flag clears the first time the label fails to shrink; after that the loop
			// repeats only while bar plus label overflow.
			if (mDistanceTextWidth >= prevTextWidth)
			{
				isMonotonicallyDecreased = false;
			}
		}
		while (isMonotonicallyDecreased ||
				(mNumBlocks * mBlockWidth + mDistanceTextWidth) > maxTextWidth);

		final Rect borderRect = new Rect(BORDER_WIDTH, BORDER_WIDTH, mWidth - BORDER_WIDTH, mHeight - BORDER_WIDTH);
		// Black bar rectangle; the blocks start one border further in, so a black rim one border
		// wide frames them.
		final Rect scaleRect = new Rect(3 * BORDER_WIDTH, 3 * BORDER_WIDTH, (3 * BORDER_WIDTH) + (mNumBlocks * mBlockWidth) + 2 * BORDER_WIDTH, mHeight - (3 * BORDER_WIDTH));

		// SRC overwrites every pixel, so the white box drawn next leaves a black frame one border
		// wide.
		mCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);

		mCanvas.drawRect(borderRect, mBackgroundPaint);

		mCanvas.drawRect(scaleRect, mBorderPaint);

		Rect rect;

		final int left = 3 * BORDER_WIDTH + BORDER_WIDTH;
		int right = left;
		final int top = 3 * BORDER_WIDTH + BORDER_WIDTH;
		final int bottom = mHeight - (3 * BORDER_WIDTH + BORDER_WIDTH);

		// Only odd blocks are painted white and even ones show the black bar beneath; e.g. with 3
		// blocks only block 1 is drawn.
		for (int i = 1; i < mNumBlocks; i += 2)
		{
			right = left + (i * mBlockWidth);
			rect = new Rect(right, top, right + mBlockWidth, bottom);
			mCanvas.drawRect(rect, mBlockPaint);	
		}

		mTextPaint.getTextBounds(mDistanceText, 0, mDistanceText.length(), mTextBounds);
		// The label is right-aligned with a small gap; subtracting exactCenterY from half the
		// height centres it vertically, and adding density moves it down about one dp.
		mCanvas.drawText(mDistanceText, mWidth - BORDER_WIDTH - mDistanceTextWidth - BORDER_WIDTH - 6, mHeight/2-mTextBounds.exactCenterY() + mDensity, mTextPaint);

		return true;
	}

	public MapScale(int width, int height, Context context)
	{
		mDensity = context.getResources().getDisplayMetrics().density;
        Timber.d("reported density - " + mDensity);
        // Width and height arrive in dp; width also gets PADDING extra pixels, which renderBitmap
        // subtracts again from the space for the bar and label.
        mWidth = (int)(width * mDensity) + PADDING;
        mHeight = (int)(height * mDensity);

		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		mBorderPaint = new Paint();
		mBorderPaint.setColor(Color.BLACK);
		mBorderPaint.setStyle(Paint.Style.FILL);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(Color.WHITE);
		mBackgroundPaint.setStyle(Paint.Style.FILL);

		mBlockPaint = new Paint();
		mBlockPaint.setColor(Color.WHITE);
		mBlockPaint.setStyle(Paint.Style.FILL);

		mTextPaint = new Paint();
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextPaint.setTextSize(14 * mDensity);
		mTextPaint.setColor(Color.BLACK);
	}

	/**
	 * Returns the first index whose entry times 256 is at least resolution, or 15 when resolution
	 * is above all of them; e.g. 5000 passes 2304 and 3840 and stops at 6400, index 2.
	 */
	private static int ResolutionToGeneralizationIndex(int resolution) {
		int[] GenIndexValue = { 9, 15, 25, 41, 68, 112, 185, 305, 504, 830, 1370, 2257, 3720, 6133, 10112 };
		for (int i = 0; i < GenIndexValue.length; ++i) {
			if (resolution <= GenIndexValue[i] * 256) return i;
		}
		return 15;
	}

	private boolean CalcScale(int textWidth)
	{
		double currentScale = (double)mResolution / 256.0; // m/pixel
		int currentDistance = (int)(textWidth * currentScale);

		// Too little width or resolution for a single unit: the block data is cleared and
		// renderBitmap returns false.
		if (currentDistance == 0)
		{
			mNumBlocks = 0;
			mBlockWidth = 0;
			mDistanceText = "";
			return false;
		}

		// scale is the power of ten of the leading digit, decimal is that digit and mod is the
		// remainder; e.g. 1600 gives scale 1000, tmp 100, decimal 1 and mod 600.
		int digits = (int)Math.log10(currentDistance);
		int scale = (int)Math.pow(10, digits);

		int tmp = scale / 10;
		int decimal = currentDistance / scale;

		// A leading 7 always becomes 7.5 units, e.g. 7300 becomes 7500.
		if (decimal == 7)
		{
			currentDistance = decimal * scale + 5*tmp;
		}
		else
		{
			int mod = currentDistance % scale;

			if (mod >= 5*tmp)
			{
				// && binds first, so rounding down applies when scale is at most 10 or the leading
				// digit is above 2; e.g. 4600 becomes 4000, while 1600 becomes 1500.
				if (digits <= 2 && scale <= 10 || decimal > 2)
				{
					currentDistance = decimal * scale;
				}
				else
				{
					// 2 digits or more: 5 * 0.1^n, e.g. one digit => 0.5, two digits => 0.05
					currentDistance = decimal * scale + 5*tmp; 
				}
			}
			else if (mod >= 2*tmp)
			{
				// 2 * 0.1^n, e.g. one digit => 0.2, two digits => 0.02
				if (decimal < 2)
				{
					// E.g. 1300 becomes 1200, while 2300 takes the else branch and becomes 2000.
					currentDistance = decimal * scale + 2*tmp; 
				}
				else
				{
					currentDistance = decimal * scale;
				}
			}
			else
			{
				currentDistance = decimal * scale; 
			}
		}

		mNumBlocks = FindBestDivider(currentDistance, scale);
		// Pixels per block are truncated, so the drawn bar can be up to one pixel per block
		// shorter than the distance.
		mBlockWidth = (int)((currentDistance / currentScale) / mNumBlocks); 

		mDistanceText = Quantity.Format(currentDistance, Quantity.Type.Length);
		return true;
	}

	/**
	 * Tries 3, 4 and 5 in that order and returns the first that divides length evenly with a
	 * preferred block size. Otherwise it returns the last of them that divides evenly, or 5 when
	 * none does. E.g. 1500 with scale 1000: 1500/3 leaves 500, which is half of scale, so 3
	 * blocks.
	 */
	private static int FindBestDivider(int length, int scale)
	{
		int result = 0;

		if (length % 3 == 0)
		{
			if (havePreferedResult(length, scale, 3))
			{
				// prefer 3 if divisor is large engough and will give nice
				// result
				return 3;
			}

			result = 3;
		}

		if (length % 4 == 0)
		{
			if (havePreferedResult(length, scale, 4))
			{
				// prefer 4 if divisor is large engough and will give nice
				// result
				return 4;
			}

			result = 4;
		}

		if (length % 5 == 0)
		{
			if (havePreferedResult(length, scale, 5))
			{
				// prefer 5 if divisor is large engough and will give nice
				// result
				return 5;
			}

			result = 5;
		}

		// or result if empty
		return (result != 0)?result:5;

	}

	/**
	 * Checks the block length below scale for zero, half of scale, a fifth of scale or a multiple
	 * of 4; e.g. length 10, scale 10, divisor 5 gives 2, a fifth, so true.
	 */
	private static boolean havePreferedResult(int length, int scale,
			int divisor) {
		int action = (length/divisor) % scale;
		return	((action == 0) ||
				 (action == scale/2) ||
				 (action == scale/5) ||
				 ((action % 4) == 0)
				);
	}

	/**
	 * Returns the same bitmap instance, which each resolution change redraws in place.
	 */
	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	public void setResolution(int resolution)
	{
		// Renders only on a change, so while the resolution stays at its initial zero nothing is
		// drawn; when rendering returns false the bitmap keeps its previous pixels.
		if (mResolution != resolution)
		{
			mResolution = resolution;
			// TODO Create method to render bitmap without boolean return value.
			renderBitmap();
		}        
	}

	public int getResolution()
	{
		return mResolution;
	}

	/**
	 * Bitmap height in pixels, not dp.
	 */
	public int getHeight()
	{
		return mHeight;
	}

}
