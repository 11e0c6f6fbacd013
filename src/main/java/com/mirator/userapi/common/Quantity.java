/*
 * Turns raw measurements such as meters, seconds, radians, pascals, bytes, dates and geo positions
 * into display strings with unit suffixes. Callers pick a Format overload by value kind (Date,
 * ILocation, int or double), a Type naming the quantity and an OutputFormat naming the layout.
 * Each overload switches on both and hands off to a private helper that fills a format template.
 * The templates, compass labels, measurement system and 12-hour flag are mutable static fields
 * that Configure overwrites, and every later call reads them. Undefined inputs (NaN,
 * UNDEFINED_INT, the epoch date, a null location) print as "-" or dashed placeholders, while
 * unsupported Type/OutputFormat pairs mostly throw IllegalArgumentException.
 */
package com.mirator.userapi.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Holds only static state and static methods; the private constructor keeps it from being
 * instantiated.
 */
public final class Quantity
{
    /**
     * Format(int, ...) maps this sentinel to NaN, so the double formatters print UNDEFINED_SYMBOL
     * for it.
     */
    public static final int UNDEFINED_INT = 0x80000000; //Integer.MIN_VALUE;
    /**
     * Printed in place of any NaN or undefined value; most templates wrap it, so a missing speed
     * reads "- km/h".
     */
    public static final String UNDEFINED_SYMBOL = "-";
    /**
     * Used by formatPointInTimeHMS; the shorter HM placeholder is used by formatPointInTimeHM and
     * formatPointInTimeDate.
     */
    public static final String UNDEFINED_DATE_HMS_SYMBOL = "--:--:--";
    public static final String UNDEFINED_DATE_HM_SYMBOL = "--:--";
    /**
     * formatPointInTimeDate treats only a date equal to this epoch-zero value as undefined, while
     * the HM and HMS formatters treat any time at or before it as undefined.
     */
    public static final Date UNDEFINED_DATETIME = new Date(0);
    public static final GeoPos UNDEFINED_IGEOPOSITION = null;

    public static final int MAX_LATITUDE = 16777216;
    public static final int MAX_LONGITUDE = 16777216;

    /**
     * Each template receives the argument count its formatter passes, so a replacement from
     * Configure with different or missing conversions changes the output or makes String.format
     * throw.
     */
    public static String mBalance = "%d : %d";
    public static String mKilometerPerHour ="%s km/h";
    public static String mBpm ="%s bpm";
    public static String mMilesPerHour ="%s mph";
    public static String mRpm  ="%s U/min";
    public static String mGB="%s GB";
    public static String mByte ="%s Byte";
    /**
     * Single compass letters that UpdateDirection concatenates into the sixteen labels of
     * mDirection.
     */
    public static String mSouth = "S";
    public static String mNorth = "N";
    public static String mEast = "E";
    public static String mWest = "W";
    public static String mHz = "%s Hz";
    public static String mMHz  ="%s MHz";
    public static String mMinutesPerKilometer  ="%s min/km";
    public static String mKB ="%s KB";
    public static String mKilometer ="%s km";
    public static String mMile  ="%s mi";
    public static String mJoule ="%s J";
    public static String mYard  ="%s yd";
    public static String mFoot  ="%s ft";
    public static String mMeter ="%s m";
    public static String mAltitude ="%s ASL";
    public static String mAltitudeShort ="%s";
    /**
     * The doubled percent sign is a literal, so a fraction of 0.256 reads "26 %".
     */
    public static String mPercent  ="%s %%";
    public static String mDegree ="%s\u00B0";
    public static String mMeterPerHour  ="%s m/h";
    public static String mMeterPerSecond  ="%s m/s";
    public static String mMB ="%s MB";
    public static String mWatt  ="%s W";
    /**
     * E 1: "%d° %.3f'"
     * E 2: "%d° %d' %.2f""
     * E 3: "%s %s" L R
     */
    public static String mDegreeMinutes  ="%d\u00B0 %.3f'";
    public static String mKcal   ="%s kcal";
    /**
     * Filled by formatAngleDMS with int degrees, int minutes and double seconds, in that order.
     */
    public static String mDmsFormat  ="%d\u00B0 %d' %.2f\"";
    public static String mGeoFormat ="%s %s";
    /**
     * Used for Accuracy, where the value is rounded to whole units first, so 4.6 gives "± 5".
     */
    public static String mAccuracy ="\u00B1 %s";
    public static String mSeconds ="%s s";
    public static String mMinutes ="%s min";
    public static String mHours ="%s h";
    public static String mDays ="%s days";
    public static String mMinutesPerMiles ="%s min/mi";
    public static String mHpa ="%s hPa";

    /**
     * Passed to GeoPosFormatController.InstanciateFormat on every Format(ILocation, ...) call, so
     * a new value takes effect on the next location formatted.
     */
    public static OutputFormat mOutputFormat = Quantity.OutputFormat.WGS_SEXAGESIMAL;

    /** NESW characters */
    public static  String[] mDirection={"N","NNW","NW","WNW","W","WSW","SW","SSW","S","SSE","SE","ESE","E","ENE","NE","NNE"};



    /**
     * Length, altitude, velocity and temperature treat KiloMeterAndMeter as metric and any other
     * value as imperial, whereas pace switches to miles only for MileAndMeter.
     */
    public static OutputFormat mMeasurementUnit = Quantity.OutputFormat.KiloMeterAndMeter;
    /**
     * When true, the point-in-time formatters pick the KK:mm a patterns instead of the HH:mm ones.
     */
    public static Boolean m12HourUnit = false;


    private Quantity() {
    }

    /**
     * The bracketed units are the units the double Format overload expects its input in.
     */
    public enum Type
    {
        Accuracy,
        Altitude, // [meters]
        AltitudeShort, // [meters]
        Angle, // [rad] range -pi..pi
        Energy, // [J]
        FileSize, // [Byte]
        Fraction, // [0..1]
        Frequency, // [Hz]
        GeoPosition,
        Longitude,
        Latitude,
        Integer,
        Length, // [meter]
        Pace, // [s/m]
        PointInTime,
        Power, // [W]
        Pressure, // [Pa]
        Temperature,
        TimeSpan, // [s]
        Velocity, // [m/s]
    }

    /**
     * Besides layouts, KiloMeterAndMeter and MileAndMeter serve as the measurement system in
     * mMeasurementUnit, and the WGS constants serve as geo format in mOutputFormat.
     */
    public enum OutputFormat {
        Canonical,
        Crude,
        KiloMeterAndMeter,
        MileAndMeter,
        // Length
        Meter,
        KiloMeter,
        Miles,
        Yards,
        Feet,
        // Time
        Seconds,
        Minutes,
        Hours,
        Days,
        DaysWithDecimalPlace,
        H_M_S,
        H_M,
        H_M_Major,
        H_M_or_M_S,
        H_M_without_h,
        HH_MM_SS_without_h,
        Date_Time,
        Date_Time_Short,
        Date_Short,
        Date_Long,

        //Frequency
        Hz,
        Mhz,
        Bpm,
        Rpm,
        // Velocity
        KiloMeterPerSecond,
        KiloMeterPerHour,
        MeterPerHour,
        MilesPerHour,
        MeterPerSecond,
        // Angle
        Degree,
        D_M_S,
        D_DEC,
        D_SEX,
        Direction,
        // Geo
        Mercator,
        WGS,
        WGS_DECIMAL,
        WGS_SEXAGESIMAL,
        UTM,
        GK,
        CH,
        Percent,
        Pressure,
        Temperature_Degree_Celsius,
        Temperature_Degree_Fahrenheit,
        Joule,
        Kcal,
        UseThousandsSeparators,
        Balance

    }

    /**
     * Step sizes for Rounding; lengthCrude uses StepFifty and StepTen.
     */
    private enum RoundingPrecision {
        StepHundred,
        StepFifty,
        StepTen,
        StepHalf
    }

    /**
     * Created once by the static initializer and shared by every location format call; each call
     * reconfigures it with mOutputFormat before converting.
     */
    private static GeoPosFormatController mGeoPosFormatController;

    static {
        Quantity.mGeoPosFormatController = new GeoPosFormatController();
    }

    /**
     * A null argument keeps the field's current value, so callers can override only some
     * templates. The arguments measurementUnit, is12Hour and outputFormat are always assigned,
     * null included. The compass labels are rebuilt only after the four direction letters are in
     * place.
     */
    public static void Configure(String szMeter, String szKilometer, String szMile,
                                 String szYard, String szFoot, String szAltitude,
                                 String szAltitudeShort, String szKilometerPerHour, String szMilesPerHour,
                                 String szMeterPerSecond, String szMeterPerHour, String szMinutesPerKilometer,
                                 String szDegree, String szDegreeMinutes,
                                 String szSeconds, String szMinutes, String szHours, String szDays,
                                 String szPercent, String szDmsFormat, String szGeoFormat,
                                 String szNorth, String szEast, String szSouth, String szWest,
                                 String szMHz, String szHz, String szBpm,
                                 String szRpm, String szHpa, String szJoule, String szKcal,
                                 String szWatt, String szBalance, String szByte, String szKB,
                                 String szMB, String szGB, OutputFormat measurementUnit,
                                 boolean is12Hour, OutputFormat outputFormat
    ) {
        Quantity.mOutputFormat = outputFormat;
        if(szMeter!=null){Quantity.mMeter = szMeter;}
        if(szKilometer!=null){Quantity.mKilometer = szKilometer;}
        if(szMile!=null){Quantity.mMile = szMile;}
        if(szYard!=null){Quantity.mYard = szYard;}
        if(szFoot!=null){Quantity.mFoot = szFoot;}
        if(szAltitude!=null){Quantity.mAltitude = szAltitude;}
        if(szAltitudeShort!=null){Quantity.mAltitudeShort = szAltitudeShort;}
        if(szKilometerPerHour!=null){Quantity.mKilometerPerHour = szKilometerPerHour;}
        if(szMilesPerHour!=null){Quantity.mMilesPerHour = szMilesPerHour;}
        if(szMeterPerSecond!=null){Quantity.mMeterPerSecond = szMeterPerSecond;}
        if(szMeterPerHour!=null){Quantity.mMeterPerHour = szMeterPerHour;}
        if(szMinutesPerKilometer!=null){Quantity.mMinutesPerKilometer = szMinutesPerKilometer;}
        if(szDegree!=null){Quantity.mDegree = szDegree;}
        if(szDegreeMinutes!=null){Quantity.mDegreeMinutes = szDegreeMinutes;}
        if(szSeconds!=null){Quantity.mSeconds = szSeconds;}
        if(szMinutes!=null){Quantity.mMinutes = szMinutes;}
        if(szHours!=null){Quantity.mHours = szHours;}
        if(szDays!=null){Quantity.mDays = szDays;}
        if(szPercent!=null){Quantity.mPercent = szPercent;}
        if(szDmsFormat!=null){Quantity.mDmsFormat = szDmsFormat;}
        if(szGeoFormat!=null){Quantity.mGeoFormat = szGeoFormat;}
        if(szNorth!=null){Quantity.mNorth = szNorth;}
        if(szEast!=null){Quantity.mEast = szEast;}
        if(szSouth!=null){Quantity.mSouth = szSouth;}
        if(szWest!=null){Quantity.mWest = szWest;}
        if(szMHz!=null){Quantity.mMHz = szMHz;}
        if(szHz!=null){Quantity.mHz = szHz;}
        if(szBpm!=null){Quantity.mBpm = szBpm;}
        if(szRpm!=null){Quantity.mRpm = szRpm;}
        if(szHpa!=null){Quantity.mHpa = szHpa;}
        if(szJoule!=null){Quantity.mJoule = szJoule;}
        if(szKcal!=null){Quantity.mKcal = szKcal;}
        if(szWatt!=null){Quantity.mWatt = szWatt;}
        if(szBalance!=null){Quantity.mBalance = szBalance;}
        if(szByte!=null){Quantity.mByte = szByte;}
        if(szKB!=null){Quantity.mKB = szKB;}
        if(szMB!=null){Quantity.mMB = szMB;}
        if(szGB!=null){Quantity.mGB = szGB;}
        // Must run after the letter assignments above, because the labels are concatenated from
        // mNorth, mEast, mSouth and mWest.
        Quantity.UpdateDirection();
        Quantity.mMeasurementUnit = measurementUnit;
        Quantity.m12HourUnit = is12Hour;

    }

    /**
     * With mNorth "N" and mWest "W", index 1 becomes "NNW" and index 3 becomes "WNW"; localized
     * letters give localized labels the same way.
     */
    private static void UpdateDirection() {
        Quantity.mDirection[0] = Quantity.mNorth;
        Quantity.mDirection[1] = Quantity.mNorth + Quantity.mNorth + Quantity.mWest;
        Quantity.mDirection[2] = Quantity.mNorth + Quantity.mWest;
        Quantity.mDirection[3] = Quantity.mWest + Quantity.mNorth + Quantity.mWest;
        Quantity.mDirection[4] = Quantity.mWest;
        Quantity.mDirection[5] = Quantity.mWest + Quantity.mSouth + Quantity.mWest;
        Quantity.mDirection[6] = Quantity.mSouth + Quantity.mWest;
        Quantity.mDirection[7] = Quantity.mSouth + Quantity.mSouth + Quantity.mWest;
        Quantity.mDirection[8] = Quantity.mSouth;
        Quantity.mDirection[9] = Quantity.mSouth + Quantity.mSouth + Quantity.mEast;
        Quantity.mDirection[10] = Quantity.mSouth + Quantity.mEast;
        Quantity.mDirection[11] = Quantity.mEast + Quantity.mSouth + Quantity.mEast;
        Quantity.mDirection[12] = Quantity.mEast;
        Quantity.mDirection[13] = Quantity.mEast + Quantity.mNorth + Quantity.mEast;
        Quantity.mDirection[14] = Quantity.mNorth + Quantity.mEast;
        Quantity.mDirection[15] = Quantity.mNorth + Quantity.mNorth + Quantity.mEast;
    }

    /**
     * Reads the decimal separator of the current default locale from a fresh NumberFormat, so it
     * follows setLocale.
     */
    public static Character getPercentDecimalSeparator()
    {
        DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        return symbols.getDecimalSeparator();
    }

    public static String Format(Date value, Type type) { return Format(value, type, Quantity.OutputFormat.Canonical); }

    /**
     * Accepts only PointInTime. Canonical gives hours and minutes, H_M_S adds seconds, and the
     * four Date_* formats go to formatPointInTimeDate; every other pair throws
     * IllegalArgumentException.
     */
    public static String Format(Date value, Type type, OutputFormat outputFormat)
    {
        switch(type)
        {
            case PointInTime:
                switch(outputFormat)
                {
                    case Canonical: return formatPointInTimeHM(value);
                    case H_M_S: return formatPointInTimeHMS(value);
                    case Date_Time:return formatPointInTimeDate(value, outputFormat);
                    case Date_Time_Short:return formatPointInTimeDate(value, outputFormat);
                    case Date_Short:return formatPointInTimeDate(value, outputFormat);
                    case Date_Long:return formatPointInTimeDate(value, outputFormat);
                    default: throw new IllegalArgumentException("illegal output format");
                }
            default: throw new IllegalArgumentException("illegal type");
        }
    }

    /**
     * A null location yields "-" for both coordinates. Longitude or Latitude returns just that
     * part, and any other type returns the combined string built with szMercatorProjection.
     */
    public static String Format(ILocation value, Type type, String szMercatorProjection )
    {
        // Reapplied on each call so that a format set through Configure is honored without
        // recreating the controller.
        mGeoPosFormatController.InstanciateFormat(mOutputFormat);
        GeoPosFormatBase.FormattedGeoPos formattedGeoPos;

        if(value == null)
        {
            formattedGeoPos = new GeoPosFormatBase.FormattedGeoPos(true, UNDEFINED_SYMBOL, UNDEFINED_SYMBOL);
        }
        else
        {
            formattedGeoPos = mGeoPosFormatController.FromMercator(value.getGeoPos());
        }

        if(type == Type.Longitude)
        {
            return formattedGeoPos.getLongitude();
        }
        else if(type == Type.Latitude)
        {
            return formattedGeoPos.getLatitude();
        }

        return formattedGeoPos.toString(szMercatorProjection);
    }

    public static String Format(int value, Type type) {
        return Format(value, type, Quantity.OutputFormat.Canonical);
    }

    /**
     * Unit types become doubles and reuse the double overload, with UNDEFINED_INT turned into NaN
     * so the result shows the undefined symbol. Only Integer is formatted here directly.
     */
    public static String Format(int value, Type type, OutputFormat outputFormat) {
        switch (type) {

            case Altitude:
            case AltitudeShort:
            case Angle:
            case FileSize:
            case Fraction:
            case Length:
            case Pressure:
            case Temperature:
            case TimeSpan:
            case Velocity:
                return Format(
                        value != UNDEFINED_INT ? (double) value : Double.NaN,
                        type, outputFormat);
            // The int is read as revolutions per minute and divided by 60, so 120 becomes 2.0 Hz,
            // which the Bpm layout multiplies back to "120 bpm".
            case Frequency: //Hz from rounds per minute
                return Format(
                        value != UNDEFINED_INT ? (double) value / 60.0 : Double.NaN,
                        type, outputFormat);
            case Integer:
                // Uses the default locale with grouping, so 12345 prints as "12,345" under an
                // English locale.
                DecimalFormat dec = (DecimalFormat) NumberFormat.getInstance();

                switch(outputFormat) {
                    case UseThousandsSeparators:
                        if (dec instanceof DecimalFormat)
                            ((DecimalFormat)dec).setDecimalSeparatorAlwaysShown(false);
                        return dec.format(value);
                    // Zero, negative and undefined values all show "- %", while 42 shows "42 %".
                    case Percent:
                        if ((UNDEFINED_INT != value) && (0 < value)) {
                            return String.format(Quantity.mPercent, value);
                        }
                        return String.format(Quantity.mPercent, UNDEFINED_SYMBOL);
                    case Canonical:
                        // The placeholder template has no conversions, so the value argument is
                        // ignored and the result is just "-".
                        if (value == UNDEFINED_INT) {
                            return String.format(UNDEFINED_SYMBOL, value);
                        }
                        return dec.format(value);
                    case Degree:
                        return String.format(Quantity.mDegree, value);

                    default: throw new IllegalArgumentException("illegal output format");
                }
            default: throw new IllegalArgumentException("illegal type");
        }
    }

    /**
     * Canonical default; for Length this means the measurement-dependent layout of
     * lengthCanonical.
     */
    public static String Format(double value, Type type) { return Format(value, type, OutputFormat.Canonical); }

    /**
     * NaN is the undefined marker for every type here. Unsupported Type/OutputFormat pairs throw
     * IllegalArgumentException, except Temperature, which logs the problem and returns an empty
     * string.
     */
    public static String Format(double value, Type type, OutputFormat outputFormat) {
        switch (type) {
            case Accuracy:
                return String.format(Quantity.mAccuracy, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(value, 0));

            case FileSize:
                switch (outputFormat) {
                    case Canonical: return formatSize(value);
                    default: throw new IllegalArgumentException("illegal output format");
                }

            case Altitude:
                switch (outputFormat) {
                    case Canonical:
                        // Reuses Length in meters or feet, chosen by the measurement system, then
                        // wraps the result, so a metric 120.4 becomes "120 m" and then "120 m
                        // ASL".
                        return String.format(mAltitude, Format(value, Type.Length, OutputFormat.KiloMeterAndMeter.equals(mMeasurementUnit) ? OutputFormat.Meter : OutputFormat.Feet));
                    default: throw new IllegalArgumentException("illegal output format");
                }
            case AltitudeShort:
                switch (outputFormat) {
                    case Canonical: return String.format(mAltitudeShort, Format(value, Type.Length, OutputFormat.KiloMeterAndMeter.equals(mMeasurementUnit) ? OutputFormat.Meter : OutputFormat.Feet));
                    default: throw new IllegalArgumentException("illegal output format");
                }
            case Fraction:
                switch (outputFormat) {
                    case Percent:
                    case Canonical:
                        // Both formats scale by 100 and show no decimals.
                        return formatFractionPercent(value, 0);
                    default: throw new IllegalArgumentException("illegal output format");
                }
            case Angle:
                // Degree and Canonical give whole degrees and D_DEC six decimals. D_SEX splits
                // into degrees and decimal minutes, D_M_S into degrees, minutes and seconds, and
                // Direction and Crude give a compass label.
                switch (outputFormat) {
                    case Degree:
                        return formatAngleDegree(value, 0);
                    case D_DEC:
                        return formatAngleDegree(value, 6);
                    case D_M_S:
                        return formatAngleDMS(value);
                    case D_SEX:
                        return formatAngleSexagesimal(value);
                    case Direction:
                        return formatAngleDirection(value);
                    case Crude:
                        return formatAngleDirection(value);
                    case Canonical:
                        return formatAngleDegree(value, 0);
                    default: throw new IllegalArgumentException("illegal output format");
                }
            case Length:
                switch (outputFormat) {
                    case Canonical: return lengthCanonical(value);
                    case Crude: return lengthCrude(value);
                    // Fixed-unit lengths ignore the measurement system and print with no decimals;
                    // negative lengths print "--".
                    case KiloMeter: return formatLength(value * 0.001, 0, Quantity.mKilometer);
                    case Meter: return formatLength(value, 0, Quantity.mMeter);
                    case Miles: return formatLength(UnitConvert.MeterToMile(value), 0, Quantity.mMile);
                    case Yards: return formatLength(UnitConvert.MeterToYard(value), 0, Quantity.mYard);
                    case Feet: return formatLength(UnitConvert.MeterToFoot(value), 0, Quantity.mFoot);
                    default: throw new IllegalArgumentException("illegal output format");
                }
            case Temperature:
                if (outputFormat == OutputFormat.Canonical) {
                    // Canonical picks the scale from the measurement system only. The number
                    // itself is not converted, so the caller must supply it in that scale.
                    outputFormat = OutputFormat.KiloMeterAndMeter.equals(mMeasurementUnit) ? OutputFormat.Temperature_Degree_Celsius : OutputFormat.Temperature_Degree_Fahrenheit;
                }
                try {
                    switch (outputFormat) {
                        case Temperature_Degree_Celsius:
                            // The cast truncates toward zero, so 21.7 gives "21 °C" and -3.9 gives
                            // "-3 °C".
                            return String.format("%d", (int)value) + " °C";
                        case Temperature_Degree_Fahrenheit:
                            return String.format("%d", (int)value) + " °F";
                        default: throw new IllegalArgumentException("illegal output format");
                    }
                } catch (Exception e) {
                    Timber.e("Wrong temperature format");
                }
                return "";
            case Energy:
                switch (outputFormat) {
                    case Joule:
                        // The %s conversion prints the double as is, so 1500.0 gives "1500.0 J".
                        return String.format(mJoule, value);
                    case Kcal:
                        // Converted by UnitConvert.JouleToCalories, divided by 1000 and rounded to
                        // whole kilocalories.
                        return String.format(mKcal, formatNo(UnitConvert.JouleToCalories(value) / 1000.0, 0));
                    default: throw new IllegalArgumentException("illegal output format");
                }

            case Frequency:
                switch (outputFormat) {
                    // Canonical shows the Hz value in megahertz with one decimal. Bpm and Rpm
                    // multiply by 60, so 2.0 gives "120 bpm" or "120 U/min".
                    case Canonical:return String.format(Quantity.mMHz, formatNo(value*0.000001, 1));
                    case Hz:return String.format(Quantity.mHz, formatNo(value, 0));
                    case Bpm:return String.format(Quantity.mBpm, formatNo(value*60, 0));
                    case Rpm:return String.format(Quantity.mRpm, formatNo(value*60, 0));
                    default: throw new IllegalArgumentException("illegal output format");
                }

            case Power:
                // NaN and negative power show "- W"; any other value is rounded to the nearest
                // watt.
                return String.format(mWatt, Double.isNaN(value) || value < 0.0 ? UNDEFINED_SYMBOL : Math.round(value));
            case Pace:
            {
                // Stays "--:--" for NaN, infinite input, or paces of 100 minutes or more per unit
                // distance.
                String szMinute = "--:--";
                if (!Double.isNaN(value) &&
                        value != Double.POSITIVE_INFINITY &&
                        value != Double.NEGATIVE_INFINITY) {

                    // Only MileAndMeter converts the value and selects the per-mile template
                    // below; every other measurement unit stays per kilometer.
                    value = OutputFormat.MileAndMeter.equals(mMeasurementUnit) ? UnitConvert.MinPerKmToMinPerMi(value) : value;
                    // Seconds per meter times 1000 gives seconds per kilometer, for example 0.3
                    // s/m becomes 300 s and prints "05:00 min/km". The absolute value keeps the
                    // split positive, and the sign comes back as a "-" prefix.
                    TimeSpan timeSpan = TimeSpan.FromSeconds(Math.abs(value * 1000));
                    // Whole hours are folded into minutes, so a pace of 1 h 5 min reads as 65
                    // minutes, which still passes the limit of 100.
                    int nMinute = (int) Math.floor(timeSpan.TotalHours()) * 60 + timeSpan.Minutes();
                    if (nMinute < 100) {
                        szMinute = String.format("%s%02d:%02d", value < 0 ? "-" : "", nMinute, timeSpan.Seconds());
                    }
                }

                return String.format(OutputFormat.MileAndMeter.equals(mMeasurementUnit) ? Quantity.mMinutesPerMiles : Quantity.mMinutesPerKilometer, szMinute);
            }

            case Pressure:
                switch (outputFormat) {
                    case Canonical: return formatPressure(value, 1);
                    default: throw new IllegalArgumentException("illegal output format");
                }

            case TimeSpan:
                switch (outputFormat) {
                    case Canonical:
                        // Picks the largest unit the value reaches: 3600 s and more in hours, 60 s
                        // and more in minutes, otherwise seconds, each with no decimals.
                        if (value >= 3600) return formatTimeSpanH(value, 0);
                        if (value >= 60) return formatTimeSpanM(value, 0);
                        return formatTimeSpanS(value, 0);
                    case Days: return formatTimeSpanD(value, 0);
                    case DaysWithDecimalPlace: return formatTimeSpanD(value, 1);
                    case Hours: return formatTimeSpanH(value, 0);
                    case Minutes: return formatTimeSpanM(value, 0);
                    case Seconds: return formatTimeSpanS(value, 0);
                    case H_M_S: {
                        TimeSpan timeSpan = TimeSpan.FromSeconds(Math.abs(value));
                        // The %02.0f conversion pads the floored hour count, so 1 hour, 2 minutes
                        // and 5 seconds gives "01:02:05"; counts above 99 simply widen the field.
                        return String.format("%s%02.0f:%02d:%02d", value < 0 ? "-" : "", Math.floor(timeSpan.TotalHours()), timeSpan.Minutes(), timeSpan.Seconds());
                    }
                    case H_M_or_M_S:
                        if (Double.isNaN(value)) {
                            return String.format(Quantity.mHours, UNDEFINED_SYMBOL);
                        } else {
                            String szSign = value < 0 ? "-" : "";

                            TimeSpan timeSpan = TimeSpan.FromSeconds(Math.abs(value));
                            // From 100 hours on, only the floored hour count is shown. Below one
                            // hour the layout is minutes:seconds under the minutes template, and
                            // anything between falls to H_M.
                            if (Math.abs(timeSpan.TotalHours()) >= 100) {
                                return String.format(Quantity.mHours, szSign + Math.floor(timeSpan.TotalHours()));
                            } else if (Math.abs(timeSpan.TotalHours()) < 1) {
                                return String.format(Quantity.mMinutes, szSign + timeSpan.Minutes() + ":" + String.format("%02d", timeSpan.Seconds()));
                            } else {
                                return Format(value, Type.TimeSpan, Quantity.OutputFormat.H_M);
                            }
                        }
                    case H_M:
                        if (Double.isNaN(value)) {
                            return UNDEFINED_SYMBOL + " h";
                        } else {
                            String szSign = value < 0 ? "-" : "";

                            TimeSpan timeSpan = TimeSpan.FromSeconds(Math.abs(value));
                            // Zero input prints "00:00 h". A negative span under a minute is not
                            // rounded and prints "-00:00 h".
                            if (Math.floor(timeSpan.TotalHours()) == 0 && timeSpan.Minutes() == 0 && value > 0) {
                                //If time span minute is < 1 but > 0 round it up
                                return String.format("%02.0f:%02d", Math.floor(timeSpan.TotalHours()), 1) + " h";
                            } else {
                                return String.format("%s%02.0f:%02d", szSign, Math.floor(timeSpan.TotalHours()), timeSpan.Minutes()) + " h";
                            }
                        }
                    case H_M_Major:
                        if (Double.isNaN(value)) {
                            return UNDEFINED_SYMBOL + " h";
                        } else {
                            String szSign = value < 0 ? "-" : "";
                            String szValue = "%s%02.0f";

                            TimeSpan timeSpan = TimeSpan.FromSeconds(Math.abs(value));
                            // Totals of 100 hours or more show only hours, rounded by %02.0f
                            // rather than floored; shorter spans fall back to H_M.
                            if (Math.abs(timeSpan.TotalHours()) >= 100) {
                                return String.format(szValue, szSign, timeSpan.TotalHours()) + " h";
                            } else {
                                return Format(value, Type.TimeSpan, Quantity.OutputFormat.H_M);
                        }
                    }
                    case HH_MM_SS_without_h: {
                        TimeSpan timeSpan = TimeSpan.FromSeconds(Math.abs(value));
                        // Same layout as H_M_S.
                        return String.format("%s%02.0f:%02d:%02d", value < 0 ? "-" : "", Math.floor(timeSpan.TotalHours()), timeSpan.Minutes(), timeSpan.Seconds());
                    }
                    case H_M_without_h: {
                        TimeSpan timeSpan = TimeSpan.FromSeconds(Math.abs(value));
                        // Like H_M, but without the " h" suffix and without the rounding up of
                        // spans under a minute.
                        return String.format("%s%02.0f:%02d", value < 0 ? "-" : "", Math.floor(timeSpan.TotalHours()), timeSpan.Minutes());
                    }
                    default:
                        throw new IllegalArgumentException("illegal output format");
                }

            case Velocity:
                switch (outputFormat) {
                    case Canonical:
                        // Canonical follows the measurement system with one decimal, whereas the
                        // explicit km/h and mph formats round to whole numbers.
                        return OutputFormat.KiloMeterAndMeter.equals(mMeasurementUnit) ? formatVelocityKilometerPerHour(value, 1) : formatVelocityMilesPerHour(value, 1);
                    case KiloMeterPerHour: return formatVelocityKilometerPerHour(value, 0);
                    case MeterPerHour: return formatVelocityMeterPerHour(value);
                    case MeterPerSecond: return formatVelocityMeterPerSecond(value);
                    case MilesPerHour: return formatVelocityMilesPerHour(value, 0);
                    case KiloMeterPerSecond: return formatVelocityMeterPerSecond(value, 0);
                    default: throw new IllegalArgumentException("illegal output format");
                }
            default: throw new IllegalArgumentException("illegal type");
        }
    }

    // Internal ===========================================================================================================================================

    private static String lengthCanonical(double value) {
        // Metric lengths of 100 km or more show whole kilometers, from 1 km one decimal, and below
        // that whole meters, so 1234 gives "1.2 km". Imperial switches to miles at 0.95 mi and
        // drops the decimal at 9.95 mi, the points where one decimal would round up to 1.0 and
        // 10.0. Shorter imperial distances stay in meters.
        double lenth;
        if (OutputFormat.KiloMeterAndMeter.equals(mMeasurementUnit)) {
            if (value >= 100000.0) {
                return formatLength(value * 0.001, 0, Quantity.mKilometer);
            } else if (value >= 1000) {
                return formatLength(value*0.001, 1, Quantity.mKilometer);
            } else {
                return formatLength(value, 0, Quantity.mMeter);
            }
        } else {
            lenth = UnitConvert.MeterToMile(value);
            if (lenth >= 9.95) {
                return formatLength(lenth, 0, Quantity.mMile);
            } else if (lenth >= 0.95) {
                return formatLength(lenth, 1, Quantity.mMile);
            } else {
                return formatLength(value, 0, Quantity.mMeter);
            }
        }
    }

    /**
     * Coarser than lengthCanonical: whole kilometers from 10 km, one decimal from 950 m, and
     * meters rounded to 50 from 240 m and to 10 from 30 m. So 263 gives "250 m" and 37 gives "40
     * m". Imperial shows one decimal from 1 mi and whole miles from 10.
     */
    private static String lengthCrude(double value) {
        double lenth;
        if (OutputFormat.KiloMeterAndMeter.equals(mMeasurementUnit)) {
            if (value >= 10000.0) {
                return formatLength(value * 0.001, 0, Quantity.mKilometer);
            } else if (value >= 950.0) {
                return formatLength(value * 0.001, 1, Quantity.mKilometer);
            } else if (value >= 240.0) {
                return formatLength(Rounding(value, RoundingPrecision.StepFifty), 0, Quantity.mMeter);
            } else if (value >= 30.0) {
                return formatLength(Rounding(value, RoundingPrecision.StepTen), 0, Quantity.mMeter);
            } else {
                return formatLength(value, 0, Quantity.mMeter);
            }
        } else {
            lenth = UnitConvert.MeterToMile(value);
            if (lenth >= 10) {
                return formatLength(lenth, 0, Quantity.mMile);
            } else if (lenth >= 1) {
                return formatLength(lenth, 1, Quantity.mMile);
            } else {
                return formatLength(value, 0, Quantity.mMeter);
            }
        }
    }

    /**
     * Fixed-point with the given number of decimals through String.format, so the default locale
     * sets the separator and halves round up, as (2.5, 0) gives "3". NaN gives "-".
     */
    public static String formatNo(double value, int precision) {
        return Double.isNaN(value) ? UNDEFINED_SYMBOL : String.format("%." + precision + "f", value);
    }

    /**
     * Negative values print "--" without the unit. NaN passes the test and prints "-" inside the
     * template.
     */
    private static String formatLength(double value, int precision, String szFormat) {
        if (value < 0) {
            return "--";
        } else {
            return String.format(szFormat, formatNo(value, precision));
        }
    }

    /**
     * Same rule as formatLength, applied to file sizes.
     */
    private static String formatSize(double value, int precision, String szFormat) {
        if (value < 0) {
            return "--";
        } else {
            return String.format(szFormat, formatNo(value, precision));
        }
    }

    /**
     * Rounds to the nearest multiple of the step, with halves going up. For StepFifty, 263 becomes
     * floor(5.26 + 0.5) * 50 = 250, and 275 becomes 300.
     */
    private static double Rounding(double value, RoundingPrecision precision) {
        switch (precision) {
            case StepHalf: return Math.floor(2 * value + 0.5) * 0.5;
            case StepTen: return Math.floor(0.1 * value + 0.5) * 10;
            case StepFifty: return Math.floor(0.02 * value + 0.5) * 50;
            case StepHundred: return Math.floor(0.01 * value + 0.5) * 100;
            default: return value;
        }
    }

    // Velocity ===========================================================================================================================================

    private static String formatVelocityKilometerPerHour(double value, int precision) {
        // Converted by UnitConvert.MeterPerSecondToKilometerPerHour before rounding to the
        // requested decimals.
        return String.format(mKilometerPerHour, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(UnitConvert.MeterPerSecondToKilometerPerHour(value), precision));
    }

    private static String formatVelocityMeterPerHour(double value) {
        // Scaled by UnitConvert.HoursToSeconds and rounded to the nearest hundred. The %s
        // conversion then prints the double with its fraction, as in "1200.0 m/h".
        double meterHour = !Double.isNaN(value) ?
                100.0 * Math.round(UnitConvert.HoursToSeconds(value) * 0.01) :
                Double.NaN;
        return String.format(mMeterPerHour, Double.isNaN(value) ? UNDEFINED_SYMBOL : meterHour);
    }

    private static String formatVelocityMeterPerSecond(double value) {
        return String.format(Quantity.mMeterPerSecond, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(value, 1));
    }

    private static String formatVelocityMilesPerHour(double value, int precision) {
        return String.format(mMilesPerHour, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(UnitConvert.MeterPerSecondToMilesPerHour(value), precision));
    }

    private static String formatVelocityMeterPerSecond(double value, int precision) {
        return String.format(Quantity.mMeterPerSecond, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(value, precision));
    }

    // Angle ==============================================================================================================================================

    private static String formatAngleDegree(double value, int precision) {
        // Values in (0, pi] are shifted down by 2 pi before conversion, so positive angles print
        // as negative degrees: pi/2 becomes -3pi/2, while -pi/2 is left as is. NaN prints the
        // undefined symbol with the degree sign.
        double degree = value;
        if (degree > 0.0 && degree <= Math.PI) {
            degree = degree - 2 * Math.PI;
        }
        String szValue = Double.isNaN(value) ? UNDEFINED_SYMBOL : Quantity.formatNo(UnitConvert.RadToDeg(degree), precision);
        return String.format(Quantity.mDegree, szValue);
    }

    private static String formatAngleSexagesimal(double value) {
        if (Double.isNaN(value)) {
            return String.format(Quantity.mDegree, UNDEFINED_SYMBOL);
        } else {
            // Rounded to the printed thousandth of a minute before the split, so 10.9999999° gives 11° 0.000'.
            double degree = Math.round(Math.abs(UnitConvert.RadToDeg(value)) * 60000.0) / 60000.0;
            // Splits into whole degrees and decimal minutes, so 12.5° gives "12° 30.000'".
            int    szG = (int) degree;
            double szM = (degree - szG) * 60.0;
            szG *= degree < 0 ? -1 : 1;
            return String.format(Quantity.mDegreeMinutes, szG, szM);
        }
    }

    private static String formatAngleDMS(double value) {
        if (Double.isNaN(value)) {
            return String.format(Quantity.mDegree, UNDEFINED_SYMBOL);
        } else {
            double degree = Math.abs(UnitConvert.RadToDeg(value));
            // Rounds to the printed hundredth of a second before the split, so 10.9999999° gives 11° 0' 0.00".
            long   centis = Math.round(degree * 360000.0);
            int    szG = (int) (centis / 360000);
            int    szMt = (int) (centis / 6000 % 60);
            double szS = (centis % 6000) / 100.0;
            szG *= degree < 0 ? -1 :1;
            return String.format(Quantity.mDmsFormat, szG, szMt, szS);
        }
    }

    private static String formatAngleDirection(double value) {
        if (Double.isNaN(value))
            return UNDEFINED_SYMBOL;

        // Math.round picks the nearest label, each one centered on a multiple of pi/8. So pi/2
        // gives 4 ("W"), and -pi/2 gives -4, which the line below turns into 12 ("E").
        int index = (int) Math.round(value * 8 / Math.PI) % 16;
        // Java's % keeps the sign of the dividend, so negative indexes need the added 16 to land
        // in 0..15.
        index = index < 0 ? index + 16 : index;
        return mDirection[index];
    }

    // Time ===============================================================================================================================================

    private static String formatTimeSpanD(double value, int precision) {
        // These four helpers convert seconds with the matching UnitConvert method, or leave
        // seconds as they are, and round to the requested decimals inside the unit template; NaN
        // gives the undefined symbol.
        return String.format(mDays, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(UnitConvert.SecondsToDays(value), precision));
    }

    private static String formatTimeSpanH(double value, int precision) {
        return String.format(mHours, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(UnitConvert.SecondsToHours(value), precision));
    }

    private static String formatTimeSpanM(double value, int precision) {
        return String.format(Quantity.mMinutes, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(UnitConvert.SecondsToMinutes(value), precision));
    }

    private static String formatTimeSpanS(double value, int precision) {
        return String.format(Quantity.mSeconds, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(value, precision));
    }

    private static String formatPointInTimeHM(Date value) {
        // Builds a new SimpleDateFormat on each call, using the default locale and time zone; any
        // time at or before the epoch shows "--:--".
        return value.getTime() <= 0 ? UNDEFINED_DATE_HM_SYMBOL : new SimpleDateFormat(m12HourUnit ? mTimeShort12 : mTimeShort24).format(value);
    }

    private static String formatPointInTimeHMS(Date value) {
        return value.getTime() <= 0 ? UNDEFINED_DATE_HMS_SYMBOL : new SimpleDateFormat(m12HourUnit ? mTime12 : mTime24).format(value);
    }

    private static String formatPointInTimeDate(Date value, OutputFormat outputFormat) {
        // Only the exact epoch counts as undefined here; earlier dates are formatted normally.
        if (value.equals(UNDEFINED_DATETIME)) return UNDEFINED_DATE_HM_SYMBOL;

        switch(outputFormat) {
            case Date_Time:
                // Patterns put the day first; the 12-hour variants add the AM/PM marker of the
                // default locale.
                return new SimpleDateFormat(m12HourUnit ? mDateTime12 : mDateTime24).format(value);
            case Date_Time_Short:
                return new SimpleDateFormat(m12HourUnit ? mDateTimeShort12 : mDateTimeShort24).format(value);
            case Date_Short:
                return new SimpleDateFormat(mDateShort).format(value);
            case Date_Long:
                return new SimpleDateFormat(mDateLong).format(value);
            default:
                return UNDEFINED_DATE_HM_SYMBOL;
        }
    }

    // Date and Time ======================================================================================================================================
    private static String mTimeShort24 = "HH:mm";
    private static String mTimeShort12 = "KK:mm a";
    private static String mTime24 = "HH:mm:ss";
    private static String mTime12 = "KK:mm:ss a";

    private static String mDateTimeShort24 = "dd.MM.yy HH:mm";
    private static String mDateTimeShort12 = "dd.MM.yy KK:mm a";
    private static String mDateTime24 = "dd.MM.yyyy HH:mm:ss";
    private static String mDateTime12 = "dd.MM.yyyy KK:mm:ss a";

    private static String mDateShort = "dd.MM.yy";
    private static String mDateLong = "dd.MM.yyyy";

    // Fraction ===========================================================================================================================================

    private static String formatFractionPercent(double value, int precision) {
        // For example, 0.256 gives "26 %".
        return String.format(Quantity.mPercent, Double.isNaN(value) ? UNDEFINED_SYMBOL : formatNo(value * 100.0, precision));
    }

    // Pressure ===========================================================================================================================================

    private static String formatPressure(double value, int precision) {
        // Pascals are scaled to hectopascals with one decimal, so 101325 gives "1013.3 hPa". Zero
        // is treated like NaN and shows "-".
        String szValue = !Double.isNaN(value) && value != 0 ? formatNo(value * 0.01, precision) : "-";
        return String.format(mHpa, szValue);
    }

    /**
     * Changes the JVM-wide default locale, which String.format, NumberFormat and SimpleDateFormat
     * here read on their next call.
     */
    public static void setLocale(Locale locale) {
        Locale.setDefault(locale);
    }

    /**
     * Uses 1024-based units and fewer decimals as the size grows: 5242880 bytes is 5 × 1024² and
     * prints "5.000 MB", while 150 × 1024³ prints with one decimal. Values under 1024 print as
     * whole bytes, a negative one prints "--", and NaN fails every test and prints "- Byte".
     */
    private static String formatSize(double value) {
        String sz = "";
        if (value >= 107374182400.0)
            sz = formatSize(value / 1073741824, 1, mGB);
        else if (value >= 10737418240.0)
            sz = formatSize(value / 1073741824, 2, mGB);
        else if (value >= 1073741824.0)
            sz = formatSize(value / 1073741824, 3, mGB);
        else if (value >= 1024 * 1024 * 100)
            sz = formatSize(value / (1024 * 1024), 1, mMB);
        else if (value >= 1024 * 1024 * 10)
            sz = formatSize(value / (1024 * 1024), 2, mMB);
        else if (value >= 1024 * 1024)
            sz = formatSize(value / (1024 * 1024), 3, mMB);
        else if (value >= 1024)
            sz = formatSize(value / 1024, 0, mKB);
        else
            sz = formatSize(value, 0, mByte);
        return sz;
    }
}
