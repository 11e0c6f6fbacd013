/*
 * Smooths a stream of readings. GetValue keeps the last bufferSize non-NaN inputs and averages
 * them after dropping the extremes. It then blends that average with the previous output by the
 * two weights, and if setMaxChange was called, limits the step from the previous output.
 */
package com.mirator.fona.model.tripcomputer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SignalDamper {

    private int mWeightOldValue;
    private int mWeightNewValue;
    private int mCutCount;
    private double mOldValue;
    private double mMaxChange;
    private int mBufferSize = -1;
    private Queue<Double> mBuffer;

    /**
     * The weight sum is the divisor in GetValue, so a sum of zero is rejected. The default cut
     * keeps only the middle values; for example, a buffer size of 5 cuts 2 values from each end.
     */
    public SignalDamper(int bufferSize, int weightOldValue, int weightNewValue) throws Exception {
        mWeightOldValue = -1;
        mWeightNewValue = -1;
        mBufferSize = -1;
        mBuffer = null;

        if(bufferSize < 1)
        {
            throw new Exception("bufferSize must be greater than 0!");
        }

        if(weightOldValue + weightNewValue == 0)
        {
            throw new Exception("Illegal weights!");
        }

        mBufferSize = bufferSize;
        mBuffer = new LinkedList<>();
        mWeightOldValue = weightOldValue;
        mWeightNewValue = weightNewValue;
        mCutCount = (bufferSize -1) / 2;
        mOldValue = Double.NaN;
        mMaxChange = Double.NaN;
    }

    public void setCutCount(int cutCount) {
        this.mCutCount = cutCount;
    }

    @SuppressWarnings("unused")
    public int getCutCount() {
        return mCutCount;
    }

    public void setMaxChange(double maxChange) {
        this.mMaxChange = maxChange;
    }

    @SuppressWarnings("unused")
    public double getMaxChange() {
        return mMaxChange;
    }

    public double GetValue(double value)
    {
        // If the input is NaN, the buffer is empty and there is no previous output, the result is
        // NaN.
        double newValue = Double.NaN;

        if(!Double.isNaN(value))
        {
            mBuffer.add(value);
        }

        if(mBuffer.size() > mBufferSize)
        {
            mBuffer.poll();
        }

        if(mBuffer.size() > 0)
        {
            List<Double> orderedValues = new ArrayList<>(mBuffer);
            Collections.sort(orderedValues);
            double sum = 0;
            int count = 0;
            // The cut shrinks while the buffer is only partly filled, so at least one value
            // remains. Sorted [1,2,3,4,100] with a cut of 2 gives 3, while a buffer of two values
            // gives their mean.
            int cutCount = Math.min(mCutCount, (orderedValues.size() - 1) / 2);
            for(int i = cutCount; i < (orderedValues.size() - cutCount); i++)
            {
                sum += orderedValues.get(i);
                count++;
            }
            newValue = sum / count;
        }

        if(!Double.isNaN(mOldValue)) //old value was valid, new value should be damped
        {
            if(Double.isNaN(newValue))
            {
                newValue = mOldValue;
            }
            else
            {
                // For example, an old value of 10, a new value of 14 and weights 3 and 1 give
                // (30+14)/4 = 11.
                newValue = (mOldValue * mWeightOldValue + newValue * mWeightNewValue) / (mWeightOldValue + mWeightNewValue);
            }
        }

        if(!Double.isNaN(mMaxChange) && !Double.isNaN(mOldValue) && !Double.isNaN(newValue))
        {
            if(newValue > mOldValue + mMaxChange)
            {
                newValue = mOldValue + mMaxChange;
            }
            else if(newValue < mOldValue - mMaxChange)
            {
                newValue = mOldValue - mMaxChange;
            }
        }

        mOldValue = newValue;

        return newValue;
    }

    /**
     * Clears the history but keeps the weights, cut count and max change.
     */
    public void Reset()
    {
        mOldValue = Double.NaN;
        mBuffer.clear();
    }

}
