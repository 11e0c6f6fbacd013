/*
 * Holds one weather reading and its forecast as mutable public state that the parsers fill field
 * by field. Current values live in the CurrentCondition, Temperature, Wind and Clouds objects plus
 * dateTime and location. Forecast entries reuse the same inner classes. The inner classes are
 * non-static, so each instance is created through an enclosing Weather and tied to it. addForecast
 * builds each Forecast that way and appends it, and clearForecast empties the list.
 */
package com.mirator.fona.model.weather;

import java.util.ArrayList;
import java.util.List;

public class Weather {
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature= new Temperature();
    public Wind wind = new Wind();
    public Rain rain = new Rain();
    public Snow snow = new Snow();
    public Clouds clouds = new Clouds();
    /**
     * dateTime is kept as a String, not parsed. location stays null until a parser assigns one.
     */
    public String dateTime;
    public Location location;

    /**
     * The field is public and getForecastList returns it, so both give access to the same mutable
     * list.
     */
    public List<Forecast> mForecastList = new ArrayList<>();

    /**
     * weatherId stays 0 when a source doesn't supply it. Pressure and humidity are floats even
     * though the forecast path passes ints.
     */
    public class CurrentCondition {
        private int mWeatherId;
        private String mCondition;
        private String mDescr;
        private String iconName;
        private float mPressure;
        private float mHumidity;

        public int getWeatherId() {
            return mWeatherId;
        }

        public void setWeatherId(int mWeatherId) {
            this.mWeatherId = mWeatherId;
        }


        public String getCondition() {
            return mCondition;
        }

        public void setCondition(String mCondition) {
            this.mCondition = mCondition;
        }

        public String getDescr() {
            return mDescr;
        }

        public void setDescr(String mDescr) {
            this.mDescr = mDescr;
        }

        public String getIconName() {
            return iconName;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        public float getPressure() {
            return mPressure;
        }

        public void setPressure(float mPressure) {
            this.mPressure = mPressure;
        }

        public float getHumidity() {
            return mHumidity;
        }

        public void setHumidity(float mHumidity) {
            this.mHumidity = mHumidity;
        }
    }

    /**
     * Values are stored as double, widened from the floats the parsers pass in.
     */
    public class Temperature {
        private double mTemp;
        private double mMinTemp;
        private double mMaxTemp;

        public double getTemp() {
            return mTemp;
        }

        public void setTemp(double mTemp) {
            this.mTemp = mTemp;
        }

        public double getMinTemp() {
            return mMinTemp;
        }

        public void setMinTemp(double mMinTemp) {
            this.mMinTemp = mMinTemp;
        }

        public double getMaxTemp() {
            return mMaxTemp;
        }

        public void setMaxTemp(double mMaxTemp) {
            this.mMaxTemp = mMaxTemp;
        }
    }

    public class Wind {
        /**
         * -1 marks a value never set. A missing direction can also arrive as Float.NaN through
         * addForecast, so readers may see either.
         */
        private float mSpeed = -1;
        private float mDeg = -1;

        public float getSpeed() {
            return mSpeed;
        }

        public void setSpeed(float mSpeed) {
            this.mSpeed = mSpeed;
        }

        public float getDeg() {
            return mDeg;
        }

        public void setDeg(float mDeg) {
            this.mDeg = mDeg;
        }
    }

    /**
     * Rain and Snow are created with every Weather, but the parsers never fill them, so time stays
     * null and amount stays 0.
     */
    public class Rain {
        private String mTime;
        private float mAmount;

        public String getTime() {
            return mTime;
        }

        public void setTime(String mTime) {
            this.mTime = mTime;
        }

        public float getAmount() {
            return mAmount;
        }

        public void setAmount(float mAmount) {
            this.mAmount = mAmount;
        }
    }

    public class Snow {
        private String mTime;
        private float mAmmount;

        public String getTime() {
            return mTime;
        }

        public void setTime(String mTime) {
            this.mTime = mTime;
        }

        public float getAmount() {
            return mAmmount;
        }

        public void setAmount(float mAmmount) {
            this.mAmmount = mAmmount;
        }
    }

    public class Clouds {
        private int mPerc;

        public int getPerc() {
            return mPerc;
        }

        public void setPerc(int mPerc) {
            this.mPerc = mPerc;
        }
    }

    /**
     * One forecast step. It has no rain, snow or location, and mDateTime is kept as text.
     */
    public class Forecast{
        public CurrentCondition mCondition = new CurrentCondition();
        public Temperature mTemperature= new Temperature();
        public Clouds mClouds = new Clouds();
        public Wind mWind = new Wind();
        public String mDateTime;
    }

    /**
     * Copies the arguments into a new Forecast and appends it, so list order follows call order.
     * No weatherId or min/max temperature is set.
     */
    public void addForecast(
            int humidity,
            int pressure,
            float temp,
            String descr,
            String condition,
            String iconName,
            int perc,
            float speed,
            float deg,
            String mDateTime){
        Forecast forecast = new Forecast();

        forecast.mCondition.setHumidity(humidity);
        forecast.mCondition.setPressure(pressure);
        forecast.mTemperature.setTemp(temp);
        forecast.mCondition.setDescr(descr);
        forecast.mCondition.setCondition(condition);
        forecast.mCondition.setIconName(iconName);
        forecast.mClouds.setPerc(perc);
        forecast.mWind.setSpeed(speed);
        forecast.mWind.setDeg(deg);
        forecast.mDateTime = mDateTime;

        mForecastList.add(forecast);

    }

    /**
     * Empties the list in place, so any reference obtained from getForecastList also sees it
     * empty.
     */
    public void clearForecast(){
        mForecastList.clear();
    }

    public List<Forecast> getForecastList(){
        return mForecastList;
    }
}
