/*
 * Draws maneuver pictograms onto a caller-supplied Bitmap through an Android Canvas.
 * renderCrossing is the main entry point. It either scales destination flags over the whole image,
 * or clears the image and draws a dead-end bar, a no-entry sign, or a crossing built from the
 * Maneuver's bit masks. A crossing is drawn in layers (side legs, roundabout wedge, lane
 * fishbones, incoming road, arrow, centre disc), so later shapes cover earlier ones.
 * renderFishbones repaints only the lower lane band, and RenderBearing draws one rotated arrow.
 * Every rotated shape uses sinK/cosK values scaled by 1024 around an anchor Point.
 */
package com.mirator.controls.crossingrenderer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mirator.controls.R;
import com.mirator.userapi.outmsg.Maneuver;

public class CrossingRendering {

	// sine table in 1/1024 units, one entry per degree
	private static int[] SIN = {0,18,36,54,71,89,107,125,143,160,178,195,213,230,248,265,282,299,316,333,350,367,384,
		400,416,433,449,465,481,496,512,527,543,558,573,587,602,616,630,644,658,672,685,698,711,724,737,749,
		761,773,784,796,807,818,828,839,849,859,868,878,887,896,904,912,920,928,935,943,949,956,962,968,974,
		979,984,989,994,998,1002,1005,1008,1011,1014,1016,1018,1020,1022,1023,1023,1024,1024,1024,1023,1023,
		1022,1020,1018,1016,1014,1011,1008,1005,1002,998,994,989,984,979,974,968,962,956,949,943,935,928,920,
		912,904,896,887,878,868,859,849,839,828,818,807,796,784,773,761,749,737,724,711,698,685,672,658,644,
		630,616,602,587,573,558,543,527,512,496,481,465,449,433,416,400,384,367,350,333,316,299,282,265,248,
		230,213,195,178,160,143,125,107,89,71,54,36,18,0,-18,-36,-54,-71,-89,-107,-125,-143,-160,-178,-195,
		-213,-230,-248,-265,-282,-299,-316,-333,-350,-367,-384,-400,-416,-433,-449,-465,-481,-496,-512,-527,
		-543,-558,-573,-587,-602,-616,-630,-644,-658,-672,-685,-698,-711,-724,-737,-749,-761,-773,-784,-796,
		-807,-818,-828,-839,-849,-859,-868,-878,-887,-896,-904,-912,-920,-928,-935,-943,-949,-956,-962,-968,
		-974,-979,-984,-989,-994,-998,-1002,-1005,-1008,-1011,-1014,-1016,-1018,-1020,-1022,-1023,-1023,-1024,
		-1024,-1024,-1023,-1023,-1022,-1020,-1018,-1016,-1014,-1011,-1008,-1005,-1002,-998,-994,-989,-984,
		-979,-974,-968,-962,-956,-949,-943,-935,-928,-920,-912,-904,-896,-887,-878,-868,-859,-849,-839,-828,
		-818,-807,-796,-784,-773,-761,-749,-737,-724,-711,-698,-685,-672,-658,-644,-630,-616,-602,-587,-573,
		-558,-543,-527,-512,-496,-481,-465,-449,-433,-416,-400,-384,-367,-350,-333,-316,-299,-282,-265,-248,
		-230,-213,-195,-178,-160,-143,-125,-107,-89,-71,-54,-36,-18};

	/**
	 * Java's % keeps the dividend's sign, so negative angles are shifted into 0..359 before
	 * indexing; e.g. -270 % 360 = -270, plus 360 gives 90, and SIN[90] is 1024.
	 */
	public static int sinK(int degrees) {
		degrees %= 360;
		if (degrees < 0)
			degrees += 360;

		return SIN[degrees];
	}

	/**
	 * Uses cos(a) = sin(a + 90): cosK(0) reads SIN[90] = 1024 and cosK(180) reads SIN[270] =
	 * -1024.
	 */
	public static int cosK(int degrees) {
		return sinK(degrees + 90);
	}

	
	/**
	 * Shared static fill paints for the dead-end bar and the one-way sign; every render call
	 * reuses the same instances, so changing them affects all later drawings.
	 */
	private final static Paint RED_PAINT = new Paint();		
	static {
		RED_PAINT.setColor(Color.RED);
		RED_PAINT.setStyle(Paint.Style.FILL);		
	}	

	private final static Paint WHITE_PAINT = new Paint();
	static {
		WHITE_PAINT.setColor(Color.WHITE);
		WHITE_PAINT.setStyle(Paint.Style.FILL);		
	}	

	
	/**
	 * Builds a seven-vertex arrow in local coordinates, with the shaft centred on the origin and
	 * running along +y to the tip at +ShaftLength, then rotates each vertex by angle and
	 * translates it to point.
	 */
	private static void drawBearingArrow(final Canvas canvas, final Paint paint, final Point point, final int ShaftHalfWidth, final int ShaftLength,
			final int ArrowHeadHalfWidth, final int ArrowHeadLength, final int angle) {

		final int cos = cosK(angle), sin = sinK(angle);
		final Point[] vertices = new Point[7];
		vertices[0] = new Point(ShaftHalfWidth,-ShaftLength); // start butt of shaft		
		vertices[1] = new Point(ShaftHalfWidth,ShaftLength-ArrowHeadLength); // butt of the arrow head
		vertices[2] = new Point(ArrowHeadHalfWidth,ShaftLength-ArrowHeadLength);
		vertices[3] = new Point(0,ShaftLength);
		vertices[4] = new Point(-ArrowHeadHalfWidth,ShaftLength-ArrowHeadLength);
		vertices[5] = new Point(-ShaftHalfWidth,ShaftLength-ArrowHeadLength);
		vertices[6] = new Point(-ShaftHalfWidth,-ShaftLength);

		for(int i = 0; i < vertices.length; i++) {
			// Fixed-point rotation: coordinates times 1024-scaled sine and cosine, plus 512 for
			// rounding, divided by 1024. At angle 90 (cos 0, sin 1024), vertex (8,-60) becomes
			// ((60*1024+512)/1024, (8*1024+512)/1024) = (60, 8). Because Canvas y points down,
			// positive angles turn clockwise on screen.
			final int _x = ((vertices[i].x * cos - vertices[i].y * sin + 512) / 1024);
			final int _y = ((vertices[i].x * sin + vertices[i].y * cos + 512) / 1024);
			vertices[i].x = point.x + _x;
			vertices[i].y = point.y + _y;
		}

		Path p = new Path();
		p.moveTo(vertices[0].x,vertices[0].y);

		for(int i = 1; i < vertices.length; i++) 
			p.lineTo(vertices[i].x,vertices[i].y);

		canvas.drawPath(p, paint);
	}
		
	/**
	 * Same outline as drawBearingArrow, but the shaft starts at the anchor (y = 0), so the arrow
	 * grows out of point. At angle 180, local tip (0, L) maps to (0, -L), straight up on screen.
	 */
	private static void drawExitArrow(final Canvas canvas, final Paint paint, final Point point, final int ShaftHalfWidth, final int ShaftLength,
			final int ArrowHeadHalfWidth, final int ArrowHeadLength, final int angle, final boolean bDrawCircle) {

		final int cos = cosK(angle), sin = sinK(angle);
		final Point[] vertices = new Point[7];
		vertices[0] = new Point(ShaftHalfWidth,0); // start butt of shaft		
		vertices[1] = new Point(ShaftHalfWidth,ShaftLength-ArrowHeadLength); // butt of the arrow head
		vertices[2] = new Point(ArrowHeadHalfWidth,ShaftLength-ArrowHeadLength);
		vertices[3] = new Point(0,ShaftLength);
		vertices[4] = new Point(-ArrowHeadHalfWidth,ShaftLength-ArrowHeadLength);
		vertices[5] = new Point(-ShaftHalfWidth,ShaftLength-ArrowHeadLength);
		vertices[6] = new Point(-ShaftHalfWidth,0);

		for(int i = 0; i < vertices.length; i++) {
			final int _x = ((vertices[i].x * cos - vertices[i].y * sin + 512) / 1024);
			final int _y = ((vertices[i].x * sin + vertices[i].y * cos + 512) / 1024);
			vertices[i].x = point.x + _x;
			vertices[i].y = point.y + _y;
		}

		final Path p = new Path();
		p.moveTo(vertices[0].x,vertices[0].y);

		for(int i = 1; i < vertices.length; i++) 
			p.lineTo(vertices[i].x,vertices[i].y);

		canvas.drawPath(p, paint);
		// Adds a disc at the anchor to round the joint; renderCrossing asks for it only when the
		// exit angle is not straight ahead.
		if (bDrawCircle) {
			canvas.drawOval(new RectF(point.x - ShaftHalfWidth + 2, point.y + ShaftHalfWidth, point.x + ShaftHalfWidth, point.y - ShaftHalfWidth), paint);
		}
		
	}

	/**
	 * Draws a short leg in direction angle with a disc at the anchor, then moves the caller's
	 * Point itself and draws two downward arrows from there. Anything drawn later at that Point,
	 * such as renderCrossing's roundabout disc, lands at the moved position.
	 */
	private static void drawUTurnArrow(final Canvas canvas, final Paint paint, final Paint roadPain, final Point point,
			final int ShaftHalfWidth, final int ShaftLength, final int ArrowHeadHalfWidth, final int ArrowHeadLength, final int angle) {
		// The first leg is five half-widths long, e.g. 40 px for a half-width of 8.
		final int startLegLength = ShaftHalfWidth * 5;

		drawExitLeg(canvas, roadPain, point, ShaftHalfWidth, startLegLength, angle);
		
		// draw circle at the joint
		canvas.drawOval(new RectF(point.x - ShaftHalfWidth + 2, point.y + ShaftHalfWidth, point.x + ShaftHalfWidth, point.y - ShaftHalfWidth), roadPain);
		
		// move start point
		final int cos = cosK(angle), sin = sinK(angle);
		// Shifts point along the leg direction. For angle 330 (sin -512, cos 887) and a leg of 40,
		// x moves by (20480+512)/1024 = 20 and y by (-2048+35480+512)/1024 = 33.
		point.offset(
				(-startLegLength * sin + 512) / 1024,
				(-2048 + startLegLength * cos + 512) / 1024
				);

		// Half the shaft without its head. With ShaftLength 90 and head 30 this gives 30, so the
		// first, slightly wider arrow starts 30 px lower, is 60 long, and its tip lands on the
		// second arrow's tip at point.y + 90, forming a border around the head end.
		final int lengthPercent = (ShaftLength - ArrowHeadLength)/2;
		drawExitArrow(canvas, paint, new Point(point.x, point.y + lengthPercent), ShaftHalfWidth+1, ShaftLength-lengthPercent, ArrowHeadHalfWidth+2, ArrowHeadLength+1, 0, false);
		drawExitArrow(canvas, roadPain, point, ShaftHalfWidth, ShaftLength, ArrowHeadHalfWidth, ArrowHeadLength, 0, false);
	}


	/**
	 * Fills a rectangle 2*ShaftHalfWidth wide from point along direction angle for ShaftLength;
	 * angle 0 extends down the screen and 180 extends up.
	 */
	private static void drawExitLeg(final Canvas canvas, final Paint paint, final Point point, final int ShaftHalfWidth, final int ShaftLength, final int angle) {
		final int cos = cosK(angle), sin = sinK(angle);
		final Point[] vertices = new Point[4];
		vertices[0] = new Point(-ShaftHalfWidth,0); 
		vertices[1] = new Point(ShaftHalfWidth,0); 	
		vertices[2] = new Point(ShaftHalfWidth,ShaftLength);
		vertices[3] = new Point(-ShaftHalfWidth,ShaftLength);

		for(int i = 0; i < vertices.length; i++) {
			final int _x = ((vertices[i].x * cos - vertices[i].y * sin + 512) / 1024);
			final int _y = ((vertices[i].x * sin + vertices[i].y * cos + 512) / 1024);
			vertices[i].x = point.x + _x;
			vertices[i].y = point.y + _y;
		}

		Path p = new Path();
		p.moveTo(vertices[0].x,vertices[0].y);

		for(int i = 1; i < vertices.length; i++) 
			p.lineTo(vertices[i].x,vertices[i].y);

		canvas.drawPath(p, paint);
	}

	/**
	 * Two-segment leg: a short leg toward angle, then a leg of ShaftLength that always runs
	 * straight down (angle 0) from the short leg's far end.
	 */
	private static void drawUTurnLeg(final Canvas canvas, final Paint paint, final Point point, final int ShaftHalfWidth, final int ShaftLength, final int angle) {
		final int startLegLength = ShaftHalfWidth * 5;

		drawExitLeg(canvas, paint, point, ShaftHalfWidth, startLegLength, angle);
		
		// draw circle at the joint
		canvas.drawOval(new RectF(point.x - ShaftHalfWidth + 2, point.y + ShaftHalfWidth, point.x + ShaftHalfWidth, point.y - ShaftHalfWidth), paint);
		
		// move start point
		final int cos = cosK(angle), sin = sinK(angle);
		// Moves a copy of the caller's Point to the end of the first leg. The caller's Point
		// stays at the junction for later legs, fishbones and arrows.
		final Point legEnd = new Point(point);
		// Rotating local (0, startLegLength) gives the offset (-L*sin, L*cos); e.g. angle 270 (sin
		// -1024, cos 0) with L = 40 moves the copy 40 px right.
		legEnd.offset(
				(-startLegLength * sin + 512) / 1024,
				(startLegLength * cos + 512) / 1024
				);

		drawExitLeg(canvas, paint, legEnd, ShaftHalfWidth, ShaftLength, 0);

	}


	/**
	 * Public helper that simply fills a disc; renderCrossing also uses it to cap the roundabout
	 * centre.
	 */
	public static void drawRoundaboutCircle(final Canvas canvas, final Paint paint, final Point point, final int radius) {
		canvas.drawCircle(point.x, point.y, radius, paint);
	}

	/**
	 * Fills a disc with arrowPaint, then a road-paint pie wedge between the incoming road and the
	 * exit. drawArc measures degrees clockwise from +x, so a leg at angle θ points at arc angle
	 * θ+90. Arc 90 is therefore the incoming road, and arc 90+SectorCenterDegree is the exit.
	 * Left-hand driving sweeps clockwise from the entry to the exit; otherwise the wedge covers
	 * the remaining 360-SectorCenterDegree from the exit back round to the entry. For example, an
	 * exit to the right gives 270, and right-hand traffic fills from arc 360 through 450.
	 */
	private static void drawRoundaboutRoad(final Canvas canvas, final Paint roadPaint, final Paint arrowPaint, final Point point, final int SectorRadius, final int shaftLength, final int arrowLength,
			final int SectorCenterDegree,  boolean bIsLeftSideDriving) {

		drawRoundaboutCircle(canvas, arrowPaint, point, SectorRadius);

		final RectF rect = new RectF(point.x - SectorRadius, point.y - SectorRadius, point.x + SectorRadius, point.y + SectorRadius);
		if (bIsLeftSideDriving) {
			canvas.drawArc(rect, 90, SectorCenterDegree, true, roadPaint );
		} else {
			canvas.drawArc(rect, 90+SectorCenterDegree, 360- SectorCenterDegree, true, roadPaint );
		}
	}


	/**
	 * Bit i of each mask marks lane i on that side. Each side gets one bar at the first lane that
	 * has its bit, plus a count label when several bits are set. Example: left 0b011, right 0b100,
	 * height 120 gives 3 lanes, startY = point.y+30, deltaY = 30; the left bar is at lane 0
	 * labelled 2, and the right bar is 60 px lower with no label.
	 */
	private static void drawFishbones(final Canvas canvas, final Paint drawPaint, final int fishbonesLeft, final int fishbonesRight, final Point point, final int height,
			final int barHeight, final int barWidth){
		// Returns at once when both masks are empty, so nothing is drawn.
		if (fishbonesLeft == 0 && fishbonesRight == 0) return;

		int numberOfLanes = 0;
		// Counts lanes from bit 0 up to the first bit set in neither mask. The loop stops when
		// mask turns negative, so bit 31 is never reached.
		for (int mask=1; mask > 0; mask<<=1) {
			if ( (fishbonesLeft & mask) == 0 && (fishbonesRight & mask) == 0 ) break;
			numberOfLanes++;
		}

		int startY = point.y + (height/4);
		// Spreads the lanes over three quarters of height, but never less than 2 px apart.
		final int deltaY = Math.max(((height*3/4)/numberOfLanes), 2);

		int countA = 0, countB = 0, startYA = 0, startYB = 0;
		for (int mask=1; mask > 0; mask<<=1) {
			final int maskedA = fishbonesLeft & mask;
			final int maskedB = fishbonesRight & mask; 
			if ( maskedA == 0 && maskedB == 0 ) break;

			if (maskedA!=0 && countA==0){
				Path path = new Path();

				path.moveTo(point.x - barWidth, startY);
				path.lineTo(point.x - barWidth, startY + barHeight);
				path.lineTo(point.x, startY + barHeight);
				path.lineTo(point.x, startY);
				canvas.drawPath(path, drawPaint);
				startYA = startY;
			}

			if (maskedB!=0 && countB==0){
				Path path = new Path();

				path.moveTo(point.x + barWidth, startY);
				path.lineTo(point.x + barWidth, startY + barHeight);
				path.lineTo(point.x, startY + barHeight);
				path.lineTo(point.x, startY);
				canvas.drawPath(path, drawPaint);
				startYB = startY;
			}

			startY+= deltaY;

			if (maskedA!=0) countA++;
			if (maskedB!=0) countB++;
		}

		// Labels are single digits, so counts above 9 are shown as 9.
		if (countA > 9) countA = 9;
		if (countB > 9) countB = 9;


		// Copies the paint so the text alignment and size do not leak into the caller's linePaint.
		Paint drawText = new Paint(drawPaint);
		drawText.setTextAlign(Paint.Align.RIGHT);
		drawText.setTextSize(40);

		if (countA>1) canvas.drawText( String.valueOf(countA) , point.x - barWidth - 5 , startYA + (drawText.getTextSize()/2), drawText);
		drawText.setTextAlign(Paint.Align.LEFT);
		if (countB>1) canvas.drawText( String.valueOf(countB) , point.x + barWidth + barHeight + 20 , startYB + (drawText.getTextSize()/2), drawText);

	}

	public static void renderCrossing(final Resources res, final Maneuver maneuver, final Bitmap image, final Paint arrowPaint, final Paint roadPaint, final Paint linePaint) {

		// A null maneuver or image draws nothing.
		if (maneuver == null || image == null) return;

		final Canvas canvas = new Canvas(image);

		// ROUTE DESTINATION
		if (maneuver.isAtDestination() && !maneuver.isForcedUTurn()) {
			// The flag resource is decoded on every call and stretched over the whole image. The
			// image is not cleared first, because the bitmap covers it.
			Bitmap wayPoint = BitmapFactory.decodeResource(res, R.drawable.ic_dst_reached_flags);
			canvas.drawBitmap(wayPoint, new Rect(0, 0, wayPoint.getWidth(), wayPoint.getHeight()) , new Rect(0, 0, image.getWidth(), image.getHeight()), null );

			return;
		}

		// Anchor for every crossing shape: horizontally centred, three eighths down from the top.
		final Point point = new Point(image.getWidth() / 2, image.getHeight() * 3 / 8 );

		// CLEAR mode ignores the colour and makes every pixel transparent, so no earlier picture
		// shows through.
		canvas.drawColor(Color.MAGENTA, PorterDuff.Mode.CLEAR);

		//---- Dead end
		if (maneuver.isHeadingIntoDeadEnd()) {
			// Dead end: a 16 px wide road from the anchor to the bottom edge, capped by a 64x24
			// road-paint bar sitting just above the anchor.
			Path p = new Path();

			// road leading into the dead end
			p.moveTo(point.x+8,point.y);
			p.lineTo(point.x-8,point.y);
			p.lineTo(point.x-8,image.getHeight());
			p.lineTo(point.x+8,image.getHeight());
			canvas.drawPath(p, roadPaint );

			p.reset();
			Point[] vertices = new Point[4];
			final Point _point = new Point(point.x,point.y);
			vertices[0] = new Point( -32,-24 );
			vertices[1] = new Point( -32,0 );
			vertices[2] = new Point( 32,0 );
			vertices[3] = new Point( 32,-24 );

			for(int i=0;i<vertices.length;i++) {
				vertices[i].x += _point.x;
				vertices[i].y += _point.y;
			}

			p.moveTo(vertices[0].x, vertices[0].y);
			p.lineTo(vertices[1].x, vertices[1].y);
			p.lineTo(vertices[2].x, vertices[2].y);
			p.lineTo(vertices[3].x, vertices[3].y);
			canvas.drawPath(p, roadPaint );
			p.reset();


			// Insets the bar by 2 px on each side, e.g. (-32,-24) becomes (-30,-22) and (32,0)
			// becomes (30,-2), so a 60x20 red fill sits inside a road-coloured border.
			vertices[0].x += 2;
			vertices[1].x += 2;
			vertices[2].x -= 2;
			vertices[3].x -= 2;

			vertices[0].y += 2;
			vertices[1].y -= 2;
			vertices[2].y -= 2;
			vertices[3].y += 2;
			
			p.moveTo(vertices[0].x, vertices[0].y);
			p.lineTo(vertices[1].x, vertices[1].y);
			p.lineTo(vertices[2].x, vertices[2].y);
			p.lineTo(vertices[3].x, vertices[3].y);
			canvas.drawPath(p, RED_PAINT );
			
			
		} else
			
		// ONE WAY
		if (maneuver.isOneWayRoad() && maneuver.isMakeUTurnIfPossible()) {
			
			// No-entry sign sized from the anchor; for a 200x200 image the anchor is (100,75), so
			// the radius is 50 with a 3 px white rim, and offset 37 spans the bar from x 63 to
			// 137.
			final int radius = (Math.min(point.x, point.y) * 2 / 3);
			canvas.drawCircle(point.x, point.y, radius, WHITE_PAINT);
			canvas.drawCircle(point.x, point.y, radius-3, RED_PAINT);
			
			final int offset = Math.min(point.x, point.y) / 2;
			canvas.drawRect(new Rect( point.x - offset, point.y + 8, point.x + offset, point.y - 8), WHITE_PAINT);
			

		} else {

			// One fan angle per mask bit; a bit's direction is 180 + cFanAngle[i]. Index 0 points
			// down-right, 7 right, 15 straight up, 23 left, and 31 straight down.
			final int[]		cFanAngle = {169,158,146,135,124,113,101,90,79,68,56,45,34,23,11,0,-11,-23,-34,-45,-56,-68,-79,-90,-101,-113,-124,-135,-146,-158,-169,-180};

			int iInterval = 0;
			int iAngleForCircle = 0;
			// The loop runs exactly 32 times, because shifting bit 31 left yields 0, which matches
			// the 32 fan entries.
			for (int mask=1; mask != 0; mask<<=1, iInterval++) {
				// For each bit, a U-turn leg takes precedence over a plain crossing leg. A
				// next-street bit draws no leg; it only records its angle, and a later (higher)
				// bit overwrites an earlier one. That angle later feeds the roundabout wedge and
				// the final arrow.
				if ((maneuver.getNextCrossingUTurn() & mask) != 0)
					drawUTurnLeg(canvas, linePaint, point, 8, (point.y * 2 / 3), 180 + cFanAngle[iInterval]);
				else
					if ((maneuver.getNextCrossing() & mask) != 0)
						drawExitLeg(canvas, linePaint, point, 8, (point.y * 2 / 3), 180 + cFanAngle[iInterval]);
					else
						if ((maneuver.getNextStreet() & mask) != 0)
							iAngleForCircle = cFanAngle[iInterval];
			}

			//draw roundabout
			if (maneuver.getRoundaboutExit() != 0) 
				drawRoundaboutRoad(canvas, roadPaint, linePaint, point, 25, 24, 16, 180 + iAngleForCircle, maneuver.isLeftHandTraffic());

			//draw fishbones
			drawFishbones(canvas, linePaint, maneuver.getFishbonesLeft(), maneuver.getFishbonesRight(), new Point(point.x, image.getHeight() * 5 /8), point.y, 15, point.x/2);

			//draw incoming road
			if (maneuver.getDistanceBefore() >= 0) drawExitLeg(canvas, roadPaint, point, 8, image.getHeight() - point.y, 0);

			// Arrow head length shared by all three arrow cases.
			final int _ArrowLength = 30;

			// draw arrows
			if (maneuver.isForcedUTurn()) 
				drawUTurnArrow(canvas, arrowPaint, roadPaint, point, 8, (point.y - 2)*3/4, 20, _ArrowLength, 0);
			else
				if (maneuver.isRegularUTurn()) {
					// A left U-turn uses leg angle 30, which points down-left, and a right U-turn
					// uses 330, which points down-right.
					int angle = maneuver.isLeft() ? -150 : 150;
					// drawUTurnArrow offsets the shared point, so the roundabout disc that follows
					// is drawn at the moved position.
					drawUTurnArrow(canvas, arrowPaint, roadPaint, point, 8, (point.y - 2)*3/4, 20, _ArrowLength, 180 + angle);
				} else
					drawExitArrow(canvas, roadPaint, point, 8, (point.y - 2), 20, _ArrowLength, 180 + iAngleForCircle, (iAngleForCircle != 0));
			
			// draw roundabout circles
			if (maneuver.getRoundaboutExit() != 0) 
				drawRoundaboutCircle(canvas, arrowPaint, point, 15);
		}
	}

	/**
	 * Clips to the lower three eighths, clears only that band, then redraws the fishbones and the
	 * incoming-road leg inside it with the same geometry as renderCrossing. Everything above the
	 * band is left as it was.
	 */
	public static void renderFishbones(final int left, final int right, final Bitmap image, final Paint arrowPaint, final Paint roadPaint, final Paint linePaint) {

		if ( image == null) return;

		final Canvas canvas = new Canvas(image);

		final Point point = new Point(image.getWidth() / 2, image.getHeight() * 3 / 8 );

		// The clip must come before the clear, or the whole bitmap would be erased.
		canvas.clipRect(0, image.getHeight() * 5 / 8, image.getWidth(), image.getHeight());
		canvas.drawColor(Color.MAGENTA, PorterDuff.Mode.CLEAR);

		// draw fishbones
		drawFishbones(canvas, linePaint, left, right, new Point(point.x, image.getHeight() * 5 /8), point.y, 15, point.x/2);

		// draw incoming road
		drawExitLeg(canvas, roadPaint, point, 8, image.getHeight() - point.y, 0);
	}

	/**
	 * Adds 180 so that angle 0 points up and positive angles turn clockwise; e.g. 90 gives a 120
	 * px arrow centred on the image and pointing right.
	 */
	public static void RenderBearing(final int angle, final Bitmap image, final Paint arrowPaint) {

		if ( image == null) return;

		final Canvas canvas = new Canvas(image);

		final Point point = new Point(image.getWidth() / 2, image.getHeight() / 2);

		canvas.drawColor(Color.MAGENTA, PorterDuff.Mode.CLEAR);

		drawBearingArrow(canvas, arrowPaint, point, 8, 60, 15, 20, 180 + angle);
	}
}
