/*
 * Combines a crossing picture, a distance label and a small icon for the maneuver after next into
 * one LinearLayout, and keeps the three in step with guidance data. Callers push maneuver,
 * distance, bearing and track-bearing updates. Each update redraws the inner CrossingRendererView,
 * sets the distance text and decides whether the icon shows. Two flags link the calls:
 * mLastUpdateManeuver lets distance updates through only while the maneuver view is active, and
 * mHasSthToShow gates the overridden setVisibility so the control stays invisible until there is
 * data. The last maneuver update is stored so distance updates and zero-distance bearing updates
 * can read it again.
 */
package com.mirator.controls.crossingrenderer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirator.controls.R;
import com.mirator.userapi.common.BearingData;
import com.mirator.userapi.common.GuidanceDistanceUpdate;
import com.mirator.userapi.common.GuidanceManeuverUpdate;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.TrackBearingData;
import com.mirator.userapi.outmsg.Maneuver;

import timber.log.Timber;

public class CrossingRendererCompound extends LinearLayout
{
	private CrossingRendererView mCrossingRenderer  = null;
	private TextView		     mTvDistance        = null;
	private ImageView		     mImgNextManeuver   = null;
	/**
	 * Stored by showManeuver, so showDistanceUpdate can pick the first maneuver again and
	 * showBearingUpdate can replay it when the bearing distance is 0. It may be null.
	 */
	private GuidanceManeuverUpdate mLastGuidanceManeuverUpdate;
	/**
	 * True after a maneuver update and false after a non-zero bearing update. While it is false,
	 * showDistanceUpdate does nothing, so a distance update cannot overwrite the bearing distance.
	 */
	private boolean mLastUpdateManeuver;

	/**
	 * Icon categories for the maneuver after next. GetNextButOneManeuverIcon picks one from the
	 * bitmask and maps it to a small drawable. Roundabout exits are numbered 1 (most left) to 7
	 * (most right).
	 */
	public enum IconTurnType
	{
		STRAIGHT,
		LEFT,
		RIGHT,
		HALF_LEFT,
		HALF_RIGHT,
		MOST_LEFT,
		MOST_RIGHT,
		RIGHT_HAND_ROUND_ABOUT_1,
		RIGHT_HAND_ROUND_ABOUT_2,
		RIGHT_HAND_ROUND_ABOUT_3,
		RIGHT_HAND_ROUND_ABOUT_4,
		RIGHT_HAND_ROUND_ABOUT_5,
		RIGHT_HAND_ROUND_ABOUT_6,
		RIGHT_HAND_ROUND_ABOUT_7,
		LEFT_HAND_ROUND_ABOUT_1,
		LEFT_HAND_ROUND_ABOUT_2,
		LEFT_HAND_ROUND_ABOUT_3,
		LEFT_HAND_ROUND_ABOUT_4,
		LEFT_HAND_ROUND_ABOUT_5,
		LEFT_HAND_ROUND_ABOUT_6,
		LEFT_HAND_ROUND_ABOUT_7,
		U_TURN_RIGHT,
		U_TURN_LEFT,
		NONE,
		DESTINATION_REACHED
	}

	/**
	 * Context passed at construction; init uses it to inflate the child layout.
	 */
	Context mContext;

	public CrossingRendererCompound(Context context)
	{
		this(context, null);
	}

	public CrossingRendererCompound(Context context, AttributeSet attributeSet)
	{
		// Falls back to the crossingStyle theme attribute, so a theme can supply the colors when
		// the XML gives none.
		this(context, attributeSet, R.attr.crossingStyle);
	}

	public CrossingRendererCompound(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle)
	{
		// Inflates the child views directly into this layout (attachToRoot true), so the
		// findViewById calls below find them. Their constructors, including CrossingRendererView's
		// own color setup, run during this call, so the colors set below replace those.
		LayoutInflater.from(mContext).inflate(R.layout.crossing_renderer_compound, this, true);
		mCrossingRenderer = (CrossingRendererView) findViewById(R.id.crossingRenderer);
		mTvDistance       = (TextView)findViewById(R.id.crossingRendererTvDistance);
		mImgNextManeuver  = (ImageView)findViewById(R.id.crossingRendererImgNextManeuver);

		if(attrs != null)
		{
			// Values come from the XML first, then from the defStyle theme attribute. Each
			// getColor falls back to a resource color when neither sets it.
			final TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
					attrs, R.styleable.CrossingRendererCompound, defStyle, 0);
			try
			{
				mCrossingRenderer.setBackgroundColor(styledAttributes.getColor(R.styleable.CrossingRendererCompound_backgroundColorCrossing,
																					getResources().getColor(R.color.crossingrenderer_background)));
				// The distance label uses the same attribute and the same fallback as the renderer
				// background.
				mTvDistance.setBackgroundColor(styledAttributes.getColor(R.styleable.CrossingRendererCompound_backgroundColorCrossing,
																				  getResources().getColor(R.color.crossingrenderer_background)));
																				  
				mImgNextManeuver.setBackgroundColor(Color.TRANSPARENT);
				
				// Replaces the paints the renderer built from its own attributes; the new paints
				// take effect at its next rendering.
				mCrossingRenderer.setSelectedRoadPaint(styledAttributes.getColor(R.styleable.CrossingRendererCompound_selectedRoadColorCrossing,
																					getResources().getColor(R.color.crossingrenderer_selected)));

				mCrossingRenderer.setUnusedRoadPaint(styledAttributes.getColor(R.styleable.CrossingRendererCompound_unusedRoadColorCrossing,
																					getResources().getColor(R.color.crossingrenderer_unused)));
			}
			catch(Exception e)
			{
				// A failure is logged, and construction continues with whatever colors were
				// already set.
				Timber.e(e, "Error in init of CrossingRendererCompound");
			}
			finally
			{
				// Recycled in finally, so the TypedArray is released even after an exception.
				styledAttributes.recycle();
			}
		}
	}
	/**
	 * Gate for setVisibility: it stays false until a maneuver or bearing update brings something
	 * to draw, so the control cannot be made visible while empty.
	 */
	boolean  mHasSthToShow  = false;
	/**
	 * Shows the first maneuver of the update in the renderer and its distance in the label, plus
	 * the icon of the second maneuver when one exists. A null update or an empty list gives count
	 * 0: the renderer gets null and the control is hidden. For example, with 3 maneuvers the
	 * renderer gets maneuvers[0], the icon comes from maneuvers[1], and the control becomes
	 * visible.
	 */
	public void showManeuver(GuidanceManeuverUpdate guidanceManeuverUpdate)
	{
		mLastGuidanceManeuverUpdate = guidanceManeuverUpdate;

		int count = guidanceManeuverUpdate == null ? 0 : guidanceManeuverUpdate.getManeuvers().size();

		Maneuver maneuver = count < 1 ? null : guidanceManeuverUpdate.getManeuvers().get(0);

		mCrossingRenderer.showManeuver(maneuver);

		// Children are forced visible only while the control itself is visible, so a hidden
		// control stays hidden.
		if(this.getVisibility() == View.VISIBLE )
		{
			mCrossingRenderer.setVisibility(View.VISIBLE);
			mTvDistance.setVisibility(View.VISIBLE);
		}

		// A missing maneuver, a U-turn or a wrong-way maneuver shows an empty distance.
		mTvDistance.setText(maneuver == null || maneuver.isMakeUTurnIfPossible() || maneuver.isForcedUTurn() || maneuver.isWrongWay() ?
							"" :
							Quantity.Format(maneuver.getDistanceBefore(), Quantity.Type.Length));

		if( count > 1 )
		{
			int resIcon = GetNextButOneManeuverIcon(guidanceManeuverUpdate.getManeuvers().get(1));

			Drawable drawableNextManeuver  = getResources().getDrawable(resIcon);

			mImgNextManeuver.setImageDrawable(drawableNextManeuver);
			if(this.getVisibility() == VISIBLE)
				mImgNextManeuver.setVisibility(VISIBLE);
		}
		else
		{
			mImgNextManeuver.setVisibility(INVISIBLE);
		}
		mLastUpdateManeuver = true;
		// Must be set before setVisibility below, which reads it; otherwise a first maneuver could
		// not make the control visible.
		mHasSthToShow = maneuver != null;

		// setVisibility(VISIBLE) also shows the icon, so the count check after it hides the icon
		// again when there is no second maneuver.
		this.setVisibility( maneuver == null ? INVISIBLE : VISIBLE);
		if( count < 2 )
			mImgNextManeuver.setVisibility(INVISIBLE);
	}

	/**
	 * Refreshes the fishbone marks and the distance of the current maneuver; it is ignored after a
	 * non-zero bearing update until the next maneuver update. The text uses this update's
	 * distance, while the U-turn and wrong-way checks use the stored first maneuver.
	 */
	public void showDistanceUpdate(GuidanceDistanceUpdate guidanceDistanceUpdate)
	{
		if(mLastUpdateManeuver)
		{
			// The renderer skips fishbones when it has no maneuver, or when that maneuver is at
			// the destination, a forced U-turn, a dead end or wrong way.
			mCrossingRenderer.showDistanceUpdate(guidanceDistanceUpdate.getFishbonesLeft(), guidanceDistanceUpdate.getFishbonesRight());
			if(this.getVisibility() == View.VISIBLE )
				mCrossingRenderer.setVisibility(View.VISIBLE);
			// mLastUpdateManeuver is always true inside this block, so the icon follows the
			// renderer's visibility; without a second maneuver it is hidden again below.
			mImgNextManeuver.setVisibility(mLastUpdateManeuver && mCrossingRenderer.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
			if(this.getVisibility() == VISIBLE)
				mTvDistance.setVisibility(VISIBLE);
			// Reads the stored update again because the distance update carries no maneuver flags.
			int count = (mLastGuidanceManeuverUpdate == null ? 0 : mLastGuidanceManeuverUpdate.getManeuvers().size());
			Maneuver maneuver = count < 1 ? null : mLastGuidanceManeuverUpdate.getManeuvers().get(0);
			if( count < 2 )
				mImgNextManeuver.setVisibility(INVISIBLE);

			mTvDistance.setText(maneuver == null || maneuver.isMakeUTurnIfPossible() || maneuver.isForcedUTurn() || maneuver.isWrongWay() ?
								"" :
								Quantity.Format(guidanceDistanceUpdate.getDistanceBefore(), Quantity.Type.Length));
		}
	}

	/**
	 * A distance of 0 replays the stored maneuver update in place of the bearing. Any other
	 * distance switches the control to a bearing arrow with that distance as text.
	 */
	public void showBearingUpdate(BearingData bearingData)
	{
		if( bearingData.getDistance() == 0 )
		{
			mLastUpdateManeuver = true;
			showManeuver(mLastGuidanceManeuverUpdate);
		}
		else
		{
			// Angle between target direction and raw heading: direction 90 and heading 30 give 60.
			// The result is not normalised, so 10 and 350 give -340.
			int userHeadingAngle = bearingData.getDirection() - bearingData.getHeadingRaw();
			mCrossingRenderer.showBearingUpdate(userHeadingAngle);
			
			if( this.getVisibility() == VISIBLE )
			{
				mCrossingRenderer.setVisibility(VISIBLE);
			}
			
			// The icon belongs only to maneuver views, so it is hidden here and again after
			// setVisibility, which would show it.
			mImgNextManeuver.setVisibility(INVISIBLE);

			mTvDistance.setText(Quantity.Format(bearingData.getDistance(), Quantity.Type.Length));

			if( this.getVisibility() == VISIBLE )
			{
				mTvDistance.setVisibility(VISIBLE);
			}

			// Stops distance updates from replacing the bearing text until a maneuver update
			// arrives.
			mLastUpdateManeuver = false;
			mHasSthToShow = true;

			setVisibility(VISIBLE);
			mImgNextManeuver.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Same bearing display as showBearingUpdate, without the zero-distance fallback.
	 * mLastUpdateManeuver is left as it was, so later distance updates can still overwrite the
	 * text.
	 */
	public void showTrackBearingUpdate(TrackBearingData trackBearingData)
	{
		int userHeadingAngle = trackBearingData.getDirection() - trackBearingData.getHeadingRaw();
		mCrossingRenderer.showBearingUpdate(userHeadingAngle);

		if( this.getVisibility() == VISIBLE )
			mCrossingRenderer.setVisibility(VISIBLE);

		mImgNextManeuver.setVisibility(INVISIBLE);

		mTvDistance.setText(Quantity.Format(trackBearingData.getDistance(), Quantity.Type.Length));

		if( this.getVisibility() == VISIBLE )
			mTvDistance.setVisibility(VISIBLE);

		mHasSthToShow = true;

		setVisibility( VISIBLE);
		mImgNextManeuver.setVisibility(INVISIBLE);
	}

	/**
	 * Picks the drawable for the maneuver after next. Destination comes first, then the first
	 * nonzero mask of the nextStreet bitmask tested from the lowest bits upward, then the top
	 * U-turn bit, with NONE when nothing matched. For roundabouts the direction is then swapped
	 * for a numbered exit type.
	 */
	private int GetNextButOneManeuverIcon(Maneuver maneuver)
	{
		IconTurnType turmType = IconTurnType.NONE;
		// nextStreet is a bitmask of the possible turn directions
		int realTurnType = maneuver.getNextStreet();
		if( maneuver.isAtDestination() )
		{
			turmType = IconTurnType.DESTINATION_REACHED;
		}
		else if((realTurnType & 0xf) != 0)
		{
			turmType = IconTurnType.MOST_RIGHT;
		}
		else if((realTurnType & 0x1f0) != 0)
		{
			turmType = IconTurnType.RIGHT;
		}
		else if((realTurnType & 0x1e00) != 0)
		{
			turmType = IconTurnType.HALF_RIGHT;
		}
		else if((realTurnType & 0x3e000) != 0)
		{
			turmType = IconTurnType.STRAIGHT;
		}
		else if((realTurnType & 0x3c0000) != 0)
		{
			turmType = IconTurnType.HALF_LEFT;
		}
		else if((realTurnType & 0x7c00000) != 0)
		{
			turmType = IconTurnType.LEFT;
		}
		else if((realTurnType & 0x78000000) != 0)
		{
			turmType = IconTurnType.MOST_LEFT;
		}
		else if((realTurnType & 0xff) != 0)
		{
			turmType = IconTurnType.STRAIGHT;
		}
		else if( (realTurnType & 0x80000000) != 0 )
		{
			turmType = maneuver.isLeftHandTraffic() ? IconTurnType.U_TURN_LEFT : IconTurnType.U_TURN_RIGHT;
		}
		else
		{
			Timber.e("ERROR", "Unknown next maneuver (used as bitmask): " + maneuver.getNextStreet());
		}

		// Direction types become exits 1 (MOST_LEFT) to 7 (MOST_RIGHT), in the left-hand or
		// right-hand set by traffic side. NONE, U-turns and destination keep their type.
		if( maneuver.isRoundabout() )
		{
			switch(turmType)
			{
				case MOST_RIGHT:
					turmType = maneuver.isLeftHandTraffic() ? IconTurnType.LEFT_HAND_ROUND_ABOUT_7 : IconTurnType.RIGHT_HAND_ROUND_ABOUT_7;
				break;
				case RIGHT:
					turmType = maneuver.isLeftHandTraffic() ? IconTurnType.LEFT_HAND_ROUND_ABOUT_6 : IconTurnType.RIGHT_HAND_ROUND_ABOUT_6;
				break;
				case HALF_RIGHT:
					turmType = maneuver.isLeftHandTraffic() ? IconTurnType.LEFT_HAND_ROUND_ABOUT_5 : IconTurnType.RIGHT_HAND_ROUND_ABOUT_5;
				break;
				case STRAIGHT:
					turmType = maneuver.isLeftHandTraffic() ? IconTurnType.LEFT_HAND_ROUND_ABOUT_4 : IconTurnType.RIGHT_HAND_ROUND_ABOUT_4;
				break;
				case HALF_LEFT:
					turmType = maneuver.isLeftHandTraffic() ? IconTurnType.LEFT_HAND_ROUND_ABOUT_3 : IconTurnType.RIGHT_HAND_ROUND_ABOUT_3;
				break;
				case LEFT:
					turmType = maneuver.isLeftHandTraffic() ? IconTurnType.LEFT_HAND_ROUND_ABOUT_2 : IconTurnType.RIGHT_HAND_ROUND_ABOUT_2;
				break;
				case MOST_LEFT:
					turmType = maneuver.isLeftHandTraffic() ? IconTurnType.LEFT_HAND_ROUND_ABOUT_1 : IconTurnType.RIGHT_HAND_ROUND_ABOUT_1;
				break;
			}
		}
		// The forward arrow is the default for any type without a case, and NONE maps to it too.
		int resId = R.drawable.uc_crossing_arw_fwd_small;
		switch(turmType)
		{
			case MOST_RIGHT:
				resId = R.drawable.uc_crossing_arw_bwd_right_small;
				break;
			case RIGHT:
				resId = R.drawable.uc_crossing_arw_right_small;
				break;
			case HALF_RIGHT:
				resId = R.drawable.uc_crossing_arw_fwd_right_small;
				break;
			case STRAIGHT:
				resId = R.drawable.uc_crossing_arw_fwd_small;
				break;
			case HALF_LEFT:
				resId = R.drawable.uc_crossing_arw_fwd_left_small;
				break;
			case LEFT:
				resId = R.drawable.uc_crossing_arw_left_small;
				break;
			case MOST_LEFT:
				resId = R.drawable.uc_crossing_arw_bwd_left_small;
				break;
			case NONE:
				resId = R.drawable.uc_crossing_arw_fwd_small;
				break;
			case LEFT_HAND_ROUND_ABOUT_1:
				resId = R.drawable.uc_crossing_arw_rb_left_small1;
				break;
			case LEFT_HAND_ROUND_ABOUT_2:
				resId = R.drawable.uc_crossing_arw_rb_left_small2;
				break;
			case LEFT_HAND_ROUND_ABOUT_3:
				resId = R.drawable.uc_crossing_arw_rb_left_small3;
				break;
			case LEFT_HAND_ROUND_ABOUT_4:
				resId = R.drawable.uc_crossing_arw_rb_left_small4;
				break;
			case LEFT_HAND_ROUND_ABOUT_5:
				resId = R.drawable.uc_crossing_arw_rb_left_small5;
				break;
			case LEFT_HAND_ROUND_ABOUT_6:
				resId = R.drawable.uc_crossing_arw_rb_left_small6;
				break;
			case LEFT_HAND_ROUND_ABOUT_7:
				resId = R.drawable.uc_crossing_arw_rb_left_small7;
				break;
			case RIGHT_HAND_ROUND_ABOUT_1:
				resId = R.drawable.uc_crossing_arw_rb_right_small1;
				break;
			case RIGHT_HAND_ROUND_ABOUT_2:
				resId = R.drawable.uc_crossing_arw_rb_right_small2;
				break;
			case RIGHT_HAND_ROUND_ABOUT_3:
				resId = R.drawable.uc_crossing_arw_rb_right_small3;
				break;
			case RIGHT_HAND_ROUND_ABOUT_4:
				resId = R.drawable.uc_crossing_arw_rb_right_small4;
				break;
			case RIGHT_HAND_ROUND_ABOUT_5:
				resId = R.drawable.uc_crossing_arw_rb_right_small5;
				break;
			case RIGHT_HAND_ROUND_ABOUT_6:
				resId = R.drawable.uc_crossing_arw_rb_right_small6;
				break;
			case RIGHT_HAND_ROUND_ABOUT_7:
				resId = R.drawable.uc_crossing_arw_rb_right_small7;
				break;
			case U_TURN_LEFT:
				resId = R.drawable.uc_crossing_arw_uturn_left_small;
				break;
			case U_TURN_RIGHT:
				resId = R.drawable.uc_crossing_arw_uturn_right_small;
				break;
			case DESTINATION_REACHED:
				resId = R.drawable.uc_crossing_arw_destination_small;
				break;
		}
		
		return resId;
	}

	/**
	 * Returns 0 until the child has been laid out.
	 */
	public int getWidthCrossingRendererPart()
	{
		return mCrossingRenderer.getWidth();
	}

	/**
	 * Any value other than VISIBLE, including GONE, becomes INVISIBLE, so the control keeps its
	 * space. VISIBLE is honoured only once mHasSthToShow is true. All three children take the same
	 * value, which is why callers hide the icon again after calling this.
	 */
	@Override
	public void setVisibility(int nVisibility)
	{
		if(mHasSthToShow && nVisibility == View.VISIBLE)
		{
			super.setVisibility(nVisibility);
			mCrossingRenderer.setVisibility(nVisibility);
			mTvDistance.setVisibility(nVisibility);
			mImgNextManeuver.setVisibility(nVisibility);
		}
		else
		{
			super.setVisibility(View.INVISIBLE);
			mCrossingRenderer.setVisibility(View.INVISIBLE);
			mTvDistance.setVisibility(View.INVISIBLE);
			mImgNextManeuver.setVisibility(View.INVISIBLE);
		}
	}
}
