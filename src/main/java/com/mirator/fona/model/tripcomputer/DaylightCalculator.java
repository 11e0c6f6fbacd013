/*
 * Computes sunrise and sunset for the provider's last position with a closed-form approximation:
 * longitude shifts solar noon by one hour per 15 degrees, the equation of time adjusts it further,
 * and the half-day length comes from declination and latitude. The position is first turned from
 * projected metre coordinates into degrees. Both results are cached with a timestamp, and either
 * getter recomputes only when more than 60 seconds have passed.
 */
package com.mirator.fona.model.tripcomputer;

import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.userapi.common.GeoPos;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DaylightCalculator
{
	
	/**
	 * Used in radians as the sun altitude h in TimeDifference; a negative value places the event
	 * slightly below the horizon.
	 */
	private double mH = -0.0145;

	/**
	 * Divides projected coordinates to turn them into angles in PosPhi and PosLamda.
	 */
	private int RADIUS = 6371000; // Meter
	
	private GregorianCalendar mLastSunrise;
	private GregorianCalendar mLastSunset;
	private long mLastCalculation;
	
	private MotionStateProvider mMsp;

	public class HelperValues
	{
		public int mHours;
		public int mMinutes;
		public int mDayOffset;
	}

	public DaylightCalculator(MotionStateProvider msp)
	{
		mMsp = msp;
	}

	private boolean Calculate(GeoPos geoPos, GregorianCalendar day)
	{
		// Calculate Sunset and Sunrise...
		mLastSunset = SunsetCalculation(geoPos, day);		
		// The hours come out in UTC, so adding the default zone offset gives local clock time;
		// with +1 h, 06:00 becomes 07:00.
		mLastSunset.add(Calendar.MILLISECOND,TimeZone.getDefault().getOffset(mLastSunset.getTimeInMillis()));
		mLastSunrise = SunriseCalculation(geoPos, day);		
		mLastSunrise.add(Calendar.MILLISECOND,TimeZone.getDefault().getOffset(mLastSunrise.getTimeInMillis()));

		mLastCalculation = System.currentTimeMillis();
		
		return true;
	}

	private GregorianCalendar SunriseCalculation(GeoPos geoPos, GregorianCalendar day)
	{
		int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
		
		double nBoarderValue = SunriseTime(dayOfYear, PosPhi(geoPos), PosLamda(geoPos));
		
		HelperValues oSunrise = ConvertToTime(nBoarderValue);
		
		// When the time runs past 24 h, it is recomputed with the previous day's index, and the
		// day offset is then applied at the end.
		if(oSunrise.mDayOffset > 0)
		{
			if(dayOfYear > 0)
			{
				nBoarderValue = SunriseTime(dayOfYear - 1, PosPhi(geoPos), PosLamda(geoPos));
			}
			else
			{
				day.add(Calendar.DAY_OF_YEAR, -1);
				nBoarderValue = SunriseTime(day.get(Calendar.DAY_OF_YEAR), PosPhi(geoPos), PosLamda(geoPos));
			}
			
			oSunrise = ConvertToTime(nBoarderValue);
		}

        GregorianCalendar oFullTimeStamp = new GregorianCalendar();
		oFullTimeStamp.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), oSunrise.mHours, oSunrise.mMinutes);
		oFullTimeStamp.add(Calendar.DAY_OF_YEAR, oSunrise.mDayOffset);

		return oFullTimeStamp;
	}

	private double PosPhi(GeoPos geoPos)
	{
		// Berechnung des Breiten-Grades aus Y
		double phi = Math.atan(Math.pow(Math.E, (geoPos.getLatitude()) / (double) RADIUS)) * 2;
		phi = (phi * 180) / Math.PI;
		phi -= 90;
		return phi;
	}

	private double PosLamda(GeoPos geoPos)
	{
		// Berechnung des Laengen-Grades aus X
		double lamda = (geoPos.getLongitude()) / (double) RADIUS;
		lamda = (lamda * 180) / Math.PI;
		return lamda;
	}

	private GregorianCalendar SunsetCalculation(GeoPos geoPos, GregorianCalendar day)
	{
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
		
		double nBoarderValue = SunsetTime(dayOfYear, PosPhi(geoPos), PosLamda(geoPos));
		
		HelperValues oSunset = ConvertToTime(nBoarderValue);
		
		if(oSunset.mDayOffset > 0)
		{
			if(dayOfYear > 0)
			{
				nBoarderValue = SunsetTime(dayOfYear - 1, PosPhi(geoPos), PosLamda(geoPos));
			}
			else
			{
				day.add(Calendar.DAY_OF_YEAR, -1);
				nBoarderValue = SunsetTime(day.get(Calendar.DAY_OF_YEAR), PosPhi(geoPos), PosLamda(geoPos));
			}
			
			oSunset = ConvertToTime(nBoarderValue);
		}

        GregorianCalendar oFullTimeStamp = new GregorianCalendar();
		oFullTimeStamp.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), oSunset.mHours, oSunset.mMinutes);
		oFullTimeStamp.add(Calendar.DAY_OF_YEAR, oSunset.mDayOffset);

        return oFullTimeStamp;
	}

	private double SunriseTime(int nDay, double fPhi, double fLamda)
	{
		// Converts phi to radians, then takes noon minus the half-day length minus the equation of
		// time minus longitude/15; lamda = 15 moves sunrise one hour earlier.
		return 12.0 - TimeDifference(nDay, fPhi * (0.017453292519943295)) - TimeCalc(nDay) - (fLamda / 15.0);
	}

	private double SunsetTime(int nDay, double fPhi, double fLamda)
	{
		return 12.0 + TimeDifference(nDay, fPhi * (0.017453292519943295)) - TimeCalc(nDay) - (fLamda / 15.0);
	}

	private static double TimeCalc(int nDay)
	{
		// Equation of time in hours, as a function of the day number.
		return -0.1752 * Math.sin((0.03343 * nDay) + 0.5474) - 0.1340 * Math.sin((0.018234 * nDay) - 0.1939);
	}

	private double TimeDifference(int nDay, double fPhi)
	{
		// Solar declination in radians; it is zero near day 79.
		double d = 0.40954 * Math.sin(0.0172 * ((double) nDay - 79.349740));

		double sin_h = Math.sin(mH);
		double sin_phi = Math.sin(fPhi);
		double cos_phi = Math.cos(fPhi);
		double sin_d = Math.sin(d);
		double cos_d = Math.cos(d);

		// Prevents division by zero at the poles or at zero declination cosine.
		if (cos_phi == 0)
			cos_phi = 1;
		if (cos_d == 0)
			cos_d = 1;

		// If the acos argument leaves [-1, 1] (polar day or night), the result is NaN;
		// ConvertToTime then returns 00:00 with offset 0.
		return 12.0 * Math.acos((sin_h - (sin_phi * sin_d)) / (cos_phi * cos_d)) / Math.PI;
	}

	private HelperValues ConvertToTime(double nTime)
	{
		int nDayOffset = 0;
	
		// Example: 25.5 gives offset 1 and 01:30. A negative input wraps to the previous day:
		// -1.5 gives offset -1 and 22:30.
		while(nTime > 24)
		{
			nTime -= 24;
			nDayOffset++;
		}
		while(nTime < 0)
		{
			nTime += 24;
			nDayOffset--;
		}
		
		int nHour = (int) nTime;
		// Minutes are truncated, so 6.999 gives 06:59.
		int nMinute = (int) ((nTime - nHour) * 60);

		if (nHour < 0)
			nHour = 0;
		if (nMinute < 0)
			nMinute = 0;

		HelperValues oRetVal = new HelperValues();
		
		oRetVal.mHours = nHour;
		oRetVal.mMinutes = nMinute;
		oRetVal.mDayOffset = nDayOffset;
		
		return oRetVal;
	}
	
	private void TestForManualCalculation()
	{
		long currenttime = System.currentTimeMillis();

	    long millisDif = currenttime - mLastCalculation;
	    
	    // mLastCalculation starts at 0, so the first call always computes.
	    if(millisDif > 60000)
	    {   
	    	GeoPos lastPositon = mMsp.getLastPosition();
	    	GregorianCalendar gc = new GregorianCalendar();
	    	gc.setTimeInMillis(currenttime);
	    	
	    	Calculate(lastPositon, gc);	    	
	    }
	}
	
	/**
	 * Returns the cached object itself, which can be up to a minute old.
	 */
	public GregorianCalendar getSunrise()
	{
		TestForManualCalculation();
		
		return mLastSunrise;
	}
	
	public GregorianCalendar getSunset()
	{
		TestForManualCalculation();
		
		return mLastSunset;
	}
}
