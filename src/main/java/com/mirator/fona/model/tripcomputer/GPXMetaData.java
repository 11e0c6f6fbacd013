package com.mirator.fona.model.tripcomputer;

import android.text.TextUtils;

import com.mirator.fona.model.tour.RouteOptionsService;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class GPXMetaData {
    /**
     * The text fields start as empty strings rather than null, and ToString writes each one only
     * when it is non-empty.
     */
    private String mName;
    private String mDesc;
    private String mAuthor;
    private String mCopyright;
    /**
     * Starts as the construction time and is changed only by a parsed time tag or by setDateTime.
     * ToString always writes it, so a fragment without a time tag still gets one.
     */
    private Date mDateTime;
    private String mKeywords;

    /**
     * Read from gpxdata:Characteristic. When writing, the value "Ped" suppresses the BicycleType
     * element.
     */
    private String mCharacteristic;
    private int mRoadUser;
    /**
     * Defaults to TouringBike and is set from the BicycleType text while parsing.
     */
    private RouteOptionsService.UserProfileType mUserProfileType;

    /**
     * Integer fields in this class use Integer.MIN_VALUE to mean not set; double fields use NaN.
     */
    private int mLength;

    private double mDuration;

    private int mAltitudeDifferenceUp;
    private int mAltitudeDifferenceDown;
    private double mEnergyConsumption;
    private double mAverageSpeedInMovement;
    private double mAverageSpeed;
    private double mMaxSpeed;
    private double mHeartRateAverage;
    private int mHeartRateMax;
    private int mHeartRateMin;
    private double mCadenceAverage;
    private double mCadenceMax;
    private double mPowerAverage;
    private double mPowerAverageWithoutNull;
    private double mPowerMax;
    /**
     * These are boxed Doubles, but Reset sets them to NaN and ToString checks them with
     * Double.isNaN, like the primitive fields.
     */
    private Double mTimeStanding;
    private Double mTimeMoving;

    private int mTimeShift;

    private final int MAX_HISTORY = 50;
    /**
     * Output layout for the time element. Because the formatter runs in UTC, noon UTC on the first
     * day of 2000 prints as 2000-01-01T12:00:00Z.
     */
    private static String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Creates metadata with every numeric field unset and the time set to now; callers fill it
     * through the setters before calling ToString.
     */
    public GPXMetaData()
    {
        mName = new String();
        mDesc = new String();
        mAuthor = new String();
        mCopyright = new String();
        mDateTime = new Date();
        mKeywords = new String();
        mCharacteristic = new String();

        Reset();
    }

    /**
     * Parses a metadata fragment. Creating the factory or parser may throw XmlPullParserException.
     * Any exception inside the read loop, such as a NumberFormatException from a non-numeric
     * value, is logged and ends parsing. Fields read before that point keep their values, and the
     * rest stay at their Reset values.
     */
    public GPXMetaData(String metaXML) throws XmlPullParserException
    {
        mName = new String();
        mDesc = new String();
        mAuthor = new String();
        mCopyright = new String();
        mDateTime = new Date();
        mKeywords = new String();
        mCharacteristic = new String();

        Reset();

        XmlPullParserFactory f;
        f = XmlPullParserFactory.newInstance();
        // With namespaces off, getName returns the tag together with its prefix. That is why the
        // cases below match literal names such as gpxdata:Length, and a document using a different
        // prefix for the same namespace does not match.
        f.setNamespaceAware(false);
        f.setFeature(XmlPullParser.FEATURE_VALIDATION, false);

        XmlPullParser parser = f.newPullParser();

        StringReader reader = new StringReader(metaXML);

        parser.setInput(reader);

        try
        {
            int eventType = parser.getEventType();
            // Tracks whether the parser is inside an author element, so that a nested name tag
            // goes to mAuthor instead of mName. The author end tag clears it.
            boolean inAuthor = false;
            // Each pass handles the current event, then advances with next at the bottom. The
            // value readers below call nextText, which leaves the parser on the element's end tag,
            // so the following next continues after that element.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Timber.d("GPX: Start document");
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    Timber.d("GPX: End document");
                } else if (eventType == XmlPullParser.CDSECT) {
                    Timber.d("GPX: CDATA section");
                } else if (eventType == XmlPullParser.START_TAG) {
                    String element = parser.getName();
                    Timber.d("GPX: Start tag " + element);

                    // The tag name is first mapped to an action code, which the second switch
                    // dispatches. Codes 3, 4, 20 and 21 mark wrapper or ignored elements that are
                    // only logged, and -1 marks any unknown tag.
                    int action = -1;
                    switch (parser.getName())
                    {
                        case "metadata":
                            action = 3;
                            break;
                        case "name":
                            action = 0;
                            break;
                        case "desc":
                            action = 1;
                            break;
                        case "time":
                            action = 2;
                            break;
                        case "gpxdata:Characteristic":
                            action = 5;
                            break;
                        case "gpxdata:BicycleType":
                            action = 6;
                            break;
                        case "gpxdata:Length":
                            action = 7;
                            break;
                        case "gpxdata:Duration":
                            action = 8;
                            break;
                        case "gpxdata:AltitudeDifferenceUp":
                            action = 9;
                            break;
                        case "gpxdata:AltitudeDifferenceDown":
                            action = 10;
                            break;
                        case "gpxdata:AverageSpeedInMovement":
                            action = 11;
                            break;
                        case "gpxdata:AverageSpeed":
                            action = 12;
                            break;
                        case "gpxdata:MaxSpeed":
                            action = 13;
                            break;
                        case "gpxdata:HeartRateAverage":
                            action = 14;
                            break;
                        case "gpxdata:HeartRateMax":
                            action = 15;
                            break;
                        case "gpxdata:HeartRateMin":
                            action = 16;
                            break;
                        case "gpxdata:TimeStanding":
                            action = 17;
                            break;
                        case "gpxdata:TimeMoving":
                            action = 18;
                            break;
                        case "gpxdata:TimeShift":
                            action = 19;
                            break;
                        case "gpxdata:UNavMetaExt":
                            action = 4;
                            break;
                        case "gpxdata:RoadUser":
                            action = 22;
                            break;
                        case "gpxdata:EnergyConsumption":
                            action = 23;
                            break;
                        case "gpxdata:CadenceAverage":
                            action = 24;
                            break;
                        case "gpxdata:CadenceMax":
                            action = 25;
                            break;
                        case "gpxdata:PowerAverage":
                            action = 26;
                            break;
                        case "gpxdata:PowerAverageWithoutNull":
                            action = 27;
                            break;
                        case "gpxdata:PowerMax":
                            action = 28;
                            break;
                        case "author":
                            action = 29;
                            break;
                        case "copyright":
                            action = 30;
                            break;
                        case "keywords":
                            action = 31;
                            break;
                        case "extensions":
                            action = 20;
                            break;
                        case "link":
                            action = 21;
                            break;
                        default:
                            action = -1;
                            break;
                    }

                    // Integer fields use parseInt or Integer.valueOf, which reject surrounding
                    // whitespace and decimal points; for example, " 120" or "120.0" throws and
                    // ends the whole read through the outer catch. Double fields use
                    // Double.valueOf, which trims whitespace, so " 3.5 " parses as 3.5.
                    switch (action)
                    {
                        case 1:
                            mDesc = parser.nextText();
                            break;
                        case 9:
                            mAltitudeDifferenceUp = Integer.parseInt(parser.nextText());
                            break;
                        case 10:
                            mAltitudeDifferenceDown = Integer.parseInt(parser.nextText());
                            break;
                        case 11:
                            mAverageSpeedInMovement = Double.valueOf(parser.nextText());
                            break;
                        case 12:
                            mAverageSpeed = Double.valueOf(parser.nextText());
                            break;
                        case 13:
                            mMaxSpeed = Double.valueOf(parser.nextText());
                            break;
                        case 14:
                            mHeartRateAverage = Double.valueOf(parser.nextText());
                            break;
                        case 15:
                            mHeartRateMax = Integer.valueOf(parser.nextText());
                            break;
                        case 16:
                            mHeartRateMin = Integer.valueOf(parser.nextText());
                            break;
                        case 17:
                            mTimeStanding = Double.valueOf(parser.nextText());
                            break;
                        case 18:
                            mTimeMoving = Double.valueOf(parser.nextText());
                            break;
                        case 19:
                            mTimeShift = Integer.parseInt(parser.nextText());
                            break;
                        case 22:
                            mRoadUser = Integer.parseInt(parser.nextText());
                            break;
                        case 23:
                            mEnergyConsumption = Double.valueOf(parser.nextText());
                            break;
                        case 24:
                            mCadenceAverage = Double.valueOf(parser.nextText());
                            break;
                        case 25:
                            mCadenceMax = Double.valueOf(parser.nextText());
                            break;
                        case 26:
                            mPowerAverage = Double.valueOf(parser.nextText());
                            break;
                        case 27:
                            mPowerAverageWithoutNull = Double.valueOf(parser.nextText());
                            break;
                        case 28:
                            mPowerMax = Double.valueOf(parser.nextText());
                            break;
                        case 29:
                            // The author element has no text of its own to read; only its nested
                            // name is taken, through case 0.
                            inAuthor = true;
                            break;
                        case 30:
                            // Only plain text content is read; a copyright with child elements
                            // is skipped.
                            if (parser.next() == XmlPullParser.TEXT && !parser.isWhitespace()) {
                                mCopyright = parser.getText();
                            }
                            break;
                        case 31:
                            mKeywords = parser.nextText();
                            break;
                        case 5:
                            mCharacteristic = parser.nextText();
                            break;
                        case 6:
                            // Known strings map to profile types. Any other value, including an
                            // empty element, falls back to TouringBike.
                            String bicycleType = parser.nextText();
                            if(bicycleType.equals("RACER"))
                            {
                                mUserProfileType = RouteOptionsService.UserProfileType.RacingBike;
                            }
                            else if(bicycleType.equals("MOUNTAIN"))
                            {
                                mUserProfileType = RouteOptionsService.UserProfileType.MountainBike;
                            }
                            else if(bicycleType.equals("TREKKING"))
                            {
                                mUserProfileType = RouteOptionsService.UserProfileType.TouringBike;
                            }
                            else if(bicycleType.equals("Wanderprofil") || bicycleType.equals("Fußgänger"))
                            {
                                mUserProfileType = RouteOptionsService.UserProfileType.Pedestrian;
                            }
                            else
                            {
                                mUserProfileType = RouteOptionsService.UserProfileType.TouringBike;
                            }
                            break;
                        case 7:
                            mLength = Integer.parseInt(parser.nextText());
                            break;
                        case 8:
                            mDuration = Double.valueOf(parser.nextText());
                            break;
                        case 0:
                            // A name nested in author is the author's name, not the track name.
                            if (inAuthor) {
                                mAuthor = parser.nextText();
                            } else {
                                mName = parser.nextText();
                            }
                            break;
                        case 2:
                            // A time that does not match the pattern is only printed as a stack
                            // trace. mDateTime keeps its previous value, and the read continues
                            // instead of ending.
                            String date = parser.nextText();
                            try {
                                // The quotes make 'T' and 'Z' literal text. The formatter is set
                                // to UTC, so the value is interpreted as UTC. Example:
                                // "2000-01-01T12:00:00Z" must match this exact layout, with no
                                // fractional seconds.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date result =  df.parse(date.trim());
                                long timeMillis = result.getTime();
                                // Copies the parsed instant into the existing Date object instead
                                // of replacing it, so any holder of that same object sees the
                                // change.
                                mDateTime.setTime(timeMillis);
                            }
                            catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        // These elements only wrap other tags or are not stored. Their children
                        // still arrive as later START_TAG events in the same loop and are handled
                        // there.
                        case 3:
                        case 4:
                        case 20:
                        case 21:
                            Timber.d("GPX: unused: " + element);
                            break;
                        default:
                            Timber.d("XMLPullParser wrong event!");
                            break;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the author end tag changes state: after it, a name tag again sets the
                    // track name.
                    Timber.d("GPX: End tag " + parser.getName());
                    if ("author".equals(parser.getName())) {
                        inAuthor = false;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    Timber.d("GPX: Text " + parser.getText());
                }
                eventType = parser.next();
            }
        }
        catch(Exception e)
        {
            Timber.e("Exception", "Exception occured while reading gpx meta data!");
        }
    }

    /**
     * Compares only the five text fields. Time, profile type and every numeric value are ignored,
     * so two tracks with equal names and descriptions but different lengths compare equal.
     * TextUtils.equals also treats two nulls as equal.
     */
    public boolean IsEqual(GPXMetaData metaData)
    {
        if(!TextUtils.equals(mName, metaData.mName))
        {
            return false;
        }

        if(!TextUtils.equals(mDesc, metaData.mDesc))
        {
            return false;
        }

        if(!TextUtils.equals(mAuthor, metaData.mAuthor))
        {
            return false;
        }

        if(!TextUtils.equals(mCopyright, metaData.mCopyright))
        {
            return false;
        }

        if(!TextUtils.equals(mKeywords, metaData.mKeywords))
        {
            return false;
        }

        return true;
    }

    /**
     * Builds the inner content of a metadata element, without the metadata tags themselves, with
     * each element on a new line. Text fields are written inside CDATA so that markup characters
     * need no escaping. Empty text fields are left out entirely.
     */
    public String ToString()
    {
        StringBuilder metadata = new StringBuilder();

        if(!mName.isEmpty() && !ContainsCDATAEndTag(mName))
        {
            metadata.append("\n<name><![CDATA[");
            metadata.append(mName);
            metadata.append("]]></name>");
        }

        if(!mDesc.isEmpty() && !ContainsCDATAEndTag(mDesc))
        {
            metadata.append("\n<desc><![CDATA[");
            metadata.append(mDesc);
            metadata.append("]]></desc>");
        }

        if(!mAuthor.isEmpty() && !ContainsCDATAEndTag(mAuthor))
        {
            // The author is wrapped in a nested name element, which is the layout the constructor
            // reads back using its inAuthor flag.
            metadata.append("\n<author><name><![CDATA[");
            metadata.append(mAuthor);
            metadata.append("]]></name></author>");
        }

        if(!mCopyright.isEmpty() && !ContainsCDATAEndTag(mCopyright))
        {
            metadata.append("\n<copyright><![CDATA[");
            metadata.append(mCopyright);
            metadata.append("]]></copyright>");
        }

        // The time is written unconditionally, using the stored Date in UTC.
        metadata.append("\n<time>");
        metadata.append(GetDateTimeUTCString());
        metadata.append("</time>");

        if(!mKeywords.isEmpty() && !ContainsCDATAEndTag(mKeywords))
        {
            metadata.append("\n<keywords><![CDATA[");
            metadata.append(mKeywords);
            metadata.append("]]></keywords>");
        }

        // The extension container is always written, even when every value inside it is unset.
        metadata.append("\n<extensions>\n<gpxdata:UNavMetaExt>");

        if(!mCharacteristic.isEmpty() && !ContainsCDATAEndTag(mCharacteristic))
        {
            metadata.append("\n<gpxdata:Characteristic><![CDATA[");
            metadata.append(mCharacteristic);
            metadata.append("]]></gpxdata:Characteristic>");
        }

        // A Characteristic of "Ped" omits BicycleType. Otherwise the profile is written as one of
        // three strings, and Pedestrian or any other type produces an empty element.
        if(!"Ped".equals(mCharacteristic))
        {
            metadata.append("\n<gpxdata:BicycleType>");
            switch (mUserProfileType)
            {
                case RacingBike:
                    metadata.append("RACER");
                    break;
                case TouringBike:
                    metadata.append("TREKKING");
                    break;
                case MountainBike:
                    metadata.append("MOUNTAIN");
                    break;
                default:
                    break;
            }
            metadata.append("</gpxdata:BicycleType>");
        }

        // Each numeric element is written only when it differs from the unset marker that Reset
        // assigns. For example, a length of 12000 gives <gpxdata:Length>12000</gpxdata:Length>,
        // while MIN_VALUE writes nothing.
        if(mRoadUser != Integer.MIN_VALUE)
        {
            metadata.append("\n<gpxdata:RoadUser>");
            metadata.append(mRoadUser);
            metadata.append("</gpxdata:RoadUser>");
        }

        if(mLength != Integer.MIN_VALUE)
        {
            metadata.append("\n<gpxdata:Length>");
            metadata.append(mLength);
            metadata.append("</gpxdata:Length>");
        }

        // Doubles use Java's default double text, so 3600 appears as 3600.0, and values from 10^7
        // upward or below 10^-3 appear in E notation. Double.valueOf reads both forms back.
        if(!Double.isNaN(mDuration))
        {
            metadata.append("\n<gpxdata:Duration>");
            metadata.append(mDuration);
            metadata.append("</gpxdata:Duration>");
        }

        if(mAltitudeDifferenceUp != Integer.MIN_VALUE)
        {
            metadata.append("\n<gpxdata:AltitudeDifferenceUp>");
            metadata.append(mAltitudeDifferenceUp);
            metadata.append("</gpxdata:AltitudeDifferenceUp>");
        }

        if(mAltitudeDifferenceDown != Integer.MIN_VALUE)
        {
            metadata.append("\n<gpxdata:AltitudeDifferenceDown>");
            metadata.append(mAltitudeDifferenceDown);
            metadata.append("</gpxdata:AltitudeDifferenceDown>");
        }

        if(!Double.isNaN(mEnergyConsumption))
        {
            metadata.append("\n<gpxdata:EnergyConsumption>");
            metadata.append(Double.toString(mEnergyConsumption));
            metadata.append("</gpxdata:EnergyConsumption>");
        }

        if(!Double.isNaN(mAverageSpeedInMovement))
        {
            metadata.append("\n<gpxdata:AverageSpeedInMovement>");
            metadata.append(Double.toString(mAverageSpeedInMovement));
            metadata.append("</gpxdata:AverageSpeedInMovement>");
        }

        if(!Double.isNaN(mAverageSpeed))
        {
            metadata.append("\n<gpxdata:AverageSpeed>");
            metadata.append(Double.toString(mAverageSpeed));
            metadata.append("</gpxdata:AverageSpeed>");
        }

        if(!Double.isNaN(mMaxSpeed))
        {
            metadata.append("\n<gpxdata:MaxSpeed>");
            metadata.append(Double.toString(mMaxSpeed));
            metadata.append("</gpxdata:MaxSpeed>");
        }

        if(!Double.isNaN(mHeartRateAverage))
        {
            metadata.append("\n<gpxdata:HeartRateAverage>");
            metadata.append(Double.toString(mHeartRateAverage));
            metadata.append("</gpxdata:HeartRateAverage>");
        }

        if(mHeartRateMax != Integer.MIN_VALUE)
        {
            metadata.append("\n<gpxdata:HeartRateMax>");
            metadata.append(Integer.toString(mHeartRateMax));
            metadata.append("</gpxdata:HeartRateMax>");
        }

        if(mHeartRateMin != Integer.MIN_VALUE)
        {
            metadata.append("\n<gpxdata:HeartRateMin>");
            metadata.append(Integer.toString(mHeartRateMin));
            metadata.append("</gpxdata:HeartRateMin>");
        }

        // Cadence values are also left out when they are zero, unlike the power values below. A
        // stored 0 therefore comes back as NaN when this output is parsed again.
        if(!Double.isNaN(mCadenceAverage) && mCadenceAverage != 0)
        {
            metadata.append("\n<gpxdata:CadenceAverage>");
            metadata.append(Double.toString(mCadenceAverage));
            metadata.append("</gpxdata:CadenceAverage>");
        }

        if(!Double.isNaN(mCadenceMax) && mCadenceMax != 0)
        {
            metadata.append("\n<gpxdata:CadenceMax>");
            metadata.append(Double.toString(mCadenceMax));
            metadata.append("</gpxdata:CadenceMax>");
        }

        if(!Double.isNaN(mPowerAverage))
        {
            metadata.append("\n<gpxdata:PowerAverage>");
            metadata.append(Double.toString(mPowerAverage));
            metadata.append("</gpxdata:PowerAverage>");
        }

        if(!Double.isNaN(mPowerAverageWithoutNull))
        {
            metadata.append("\n<gpxdata:PowerAverageWithoutNull>");
            metadata.append(Double.toString(mPowerAverageWithoutNull));
            metadata.append("</gpxdata:PowerAverageWithoutNull>");
        }

        if(!Double.isNaN(mPowerMax))
        {
            metadata.append("\n<gpxdata:PowerMax>");
            metadata.append(Double.toString(mPowerMax));
            metadata.append("</gpxdata:PowerMax>");
        }

        // mTimeStanding is a boxed Double and is unboxed here for the NaN check; the same applies
        // to mTimeMoving below.
        if(!Double.isNaN(mTimeStanding))
        {
            metadata.append("\n<gpxdata:TimeStanding>");
            metadata.append(mTimeStanding);
            metadata.append("</gpxdata:TimeStanding>");
        }

        if(!Double.isNaN(mTimeMoving))
        {
            metadata.append("\n<gpxdata:TimeMoving>");
            metadata.append(mTimeMoving);
            metadata.append("</gpxdata:TimeMoving>");
        }

        if(mTimeShift != Integer.MIN_VALUE)
        {
            metadata.append("\n<gpxdata:TimeShift>");
            metadata.append(mTimeShift);
            metadata.append("</gpxdata:TimeShift>");
        }

        metadata.append("\n</gpxdata:UNavMetaExt>");

        metadata.append("\n</extensions>"); // end </extensions> tag
        metadata.append("\n");

        String ret = metadata.toString();
        return ret;
    }

    /**
     * Puts every field back to its starting state: empty strings, the current time, TouringBike,
     * and the MIN_VALUE or NaN markers that ToString checks. It is private and called only from
     * the constructors, before any parsing.
     */
    private void Reset()
    {
        mName = new String();
        mDesc = new String();
        mAuthor = new String();
        mCopyright = new String();
        mDateTime = new Date();
        mKeywords = new String();
        mCharacteristic = new String();
        mRoadUser = Integer.MIN_VALUE;
        mUserProfileType = RouteOptionsService.UserProfileType.TouringBike;
        mLength = Integer.MIN_VALUE;
        mDuration = Double.NaN;
        mAltitudeDifferenceUp = Integer.MIN_VALUE;
        mAltitudeDifferenceDown = Integer.MIN_VALUE;
        mEnergyConsumption = Double.NaN;
        mAverageSpeedInMovement = Double.NaN;
        mAverageSpeed = Double.NaN;
        mMaxSpeed = Double.NaN;
        mHeartRateAverage = Double.NaN;
        mHeartRateMax = Integer.MIN_VALUE;
        mHeartRateMin = Integer.MIN_VALUE;
        mCadenceAverage = Double.NaN;
        mCadenceMax = Double.NaN;
        mPowerAverage = Double.NaN;
        mPowerAverageWithoutNull = Double.NaN;
        mPowerMax = Double.NaN;
        mTimeStanding = Double.NaN;
        mTimeMoving = Double.NaN;
        mTimeShift = Integer.MIN_VALUE;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    /**
     * Returns a fixed constant that does not depend on the current field values.
     */
    @SuppressWarnings("SameReturnValue")
    public static int EstimatedSize()
    {
        return 11465;
    }

    public String getDescription() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public String getCopyright() {
        return mCopyright;
    }

    public void setCopyright(String mCopyright) {
        this.mCopyright = mCopyright;
    }

    /**
     * Returns the stored Date object itself, so changes the caller makes to it also change this
     * metadata.
     */
    public Date DateAndTime() {
        return mDateTime;
    }

    /**
     * Keeps the passed object rather than a copy.
     */
    public void setDateTime(Date mDateTime) {
        this.mDateTime = mDateTime;
    }

    public int getRoadUser() {
        return mRoadUser;
    }

    public void setRoadUser(int mRoadUser) {
        this.mRoadUser = mRoadUser;
    }

    public RouteOptionsService.UserProfileType BicycleType() {
        return mUserProfileType;
    }

    public void setUserProfileType(RouteOptionsService.UserProfileType mUserProfileType) {
        this.mUserProfileType = mUserProfileType;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int mLength) {
        this.mLength = mLength;
    }

    public double getDuration() {
        return mDuration;
    }

    public void setDuration(double mDuration) {
        this.mDuration = mDuration;
    }

    public int getAltitudeDifferenceUp() {
        return mAltitudeDifferenceUp;
    }

    public void setAltitudeDifferenceUp(int mAltitudeDifferenceUp) {
        this.mAltitudeDifferenceUp = mAltitudeDifferenceUp;
    }

    public int getAltitudeDifferenceDown() {
        return mAltitudeDifferenceDown;
    }

    public void setAltitudeDifferenceDown(int mAltitudeDifferenceDown) {
        this.mAltitudeDifferenceDown = mAltitudeDifferenceDown;
    }

    public double EnergyConsumption() {
        return mEnergyConsumption;
    }

    @SuppressWarnings("unused")
    public void setEnergyConsumption(Double value) {
        this.mEnergyConsumption = value;
    }

    public double getAverageSpeedInMovement() {
        return mAverageSpeedInMovement;
    }

    public void setAverageSpeedInMovement(Double value) {
        this.mAverageSpeedInMovement = value;
    }

    public double getAvgSpeed() {
        return mAverageSpeed;
    }

    public void setAverageSpeed(Double value) {
        this.mAverageSpeed = value;
    }

    public double getMaxSpeed() {
        return mMaxSpeed;
    }

    public void setMaxSpeed(Double value) {
        this.mMaxSpeed = value;
    }

    public double getHeartRateAverage() {
        return mHeartRateAverage;
    }

    public void setHeartRateAverage(Double value) {
        this.mHeartRateAverage = value;
    }

    public int getHeartRateMax() {
        return mHeartRateMax;
    }

    public void setHeartRateMax(int heartRateMax) {
        this.mHeartRateMax = heartRateMax;
    }

    /**
     * Reads the same field as getMaxSpeed, and setSpeedMax writes the same field as setMaxSpeed.
     */
    public double getSpeedMax() {
        return mMaxSpeed;
    }

    public void setSpeedMax(double maxSpeed) {
        this.mMaxSpeed = maxSpeed;
    }

    public int getHeartRateMin() {
        return mHeartRateMin;
    }

    public void setHeartRateMin(int heartRateMin) {
        this.mHeartRateMin = heartRateMin;
    }

    /**
     * Returns the primitive field boxed as a Double; NaN means unset.
     */
    public Double CadenceAverage() {
        return mCadenceAverage;
    }

    public void setCadenceAverage(double cadenceAverage) {
        this.mCadenceAverage = cadenceAverage;
    }

    public double CadenceMax() {
        return mCadenceMax;
    }

    public void setCadenceMax(double cadenceMax) {
        this.mCadenceMax = cadenceMax;
    }

    public double PowerAverage() {
        return mPowerAverage;
    }

    public void setPowerAverage(double powerAverage) {
        this.mPowerAverage = powerAverage;
    }

    public double PowerAverageWithoutNull() {
        return mPowerAverageWithoutNull;
    }

    public void setPowerAverageWithoutNull(double powerAverageWithoutNull) {
        this.mPowerAverageWithoutNull = powerAverageWithoutNull;
    }

    public double PowerMax() {
        return mPowerMax;
    }

    public void setPowerMax(double powerMax) {
        this.mPowerMax = powerMax;
    }

    public double TimeStanding() {
        return mTimeStanding;
    }

    public void setTimeStanding(double value) {
        this.mTimeStanding = value;
    }

    public double TimeMoving() {
        return mTimeMoving;
    }

    public void setTimeMoving(double value) {
        this.mTimeMoving = value;
    }

    /**
     * A new formatter is created on each call so that no SimpleDateFormat instance, which is not
     * thread-safe, is shared. Locale.US keeps the digits ASCII whatever the device locale.
     */
    public String GetDateTimeUTCString()
    {
        SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(mDateTime);
    }

    public int TimeShift() {
        return mTimeShift;
    }

    public void setTimeShift(int timeShift) {
        this.mTimeShift = timeShift;
    }

    /**
     * A value containing ]]> would end the CDATA section early and break the surrounding XML, so
     * ToString omits any field for which this returns true.
     */
    private boolean ContainsCDATAEndTag(String text)
    {
        boolean result = false;

        if(text.indexOf("]]>") != -1)
        {
            result = true;
        }

        return result;
    }
}
