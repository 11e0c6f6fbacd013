package com.mirator.fona.integration.util;

import com.mirator.fona.model.FonaModelException;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future without internal computation logic. It can be assigned once with an operation result.
 */
public class AssignableFuture<V> implements Future<V>
{
    private Object mAssignLock = new Object();
    private V mValue = null;
    private boolean mAssigned = false;

    /**
     * Assignment is allowed only once; a second call throws IllegalStateException. notifyAll wakes
     * every thread blocked in get().
     */
    public void assign(V value) {
        synchronized (mAssignLock) {
            if(mAssigned) throw new IllegalStateException("Already assigned");
            mValue = value;
            mAssigned = true;
            mAssignLock.notifyAll();
        }
    }

    @Override
    public boolean cancel(boolean mayInterrupt)
    {
        // It is not possible to cancel this more or less trivial operation
        return false;
    }

    @Override
    public boolean isDone()
    {
        synchronized (mAssignLock) {
            return mAssigned;
        }
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public V get()
    {
        synchronized (mAssignLock) {
            // The wait is repeated until a value is assigned. An interrupt is rethrown as an unchecked
            // FonaModelException.
            while(!mAssigned) {
                try {
                    mAssignLock.wait();
                } catch (InterruptedException e) {
                    // If we did not receive the element, we cannot proceed
                    throw new FonaModelException(e);
                }
            }
        }
        return mValue;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws TimeoutException
    {
        synchronized (mAssignLock) {
            long remaining = unit.toNanos(timeout);
            long deadline = System.nanoTime() + remaining;
            while(!mAssigned) {
                if(remaining <= 0) throw new TimeoutException();
                try {
                    // Waits until assign() or until the remaining time has run out.
                    mAssignLock.wait(remaining / 1000000L, (int) (remaining % 1000000L));
                } catch (InterruptedException e) {
                    // If we did not receive the element in the timeframe, we cannot proceed
                    throw new FonaModelException(e);
                }
                remaining = deadline - System.nanoTime();
            }
        }
        return mValue;
    }

}
