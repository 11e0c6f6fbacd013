package com.mirator.fona.integration.util;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.userapi.InMsg;

import java.util.LinkedList;
import java.util.Queue;

import timber.log.Timber;

/**
 * Queue of jobs, each consisting of a {@link Sequence} and its initial InMsg. Jobs are started
 * one after another on the messaging thread of the {@link IUnavService}; the next job is started
 * once the current one has been reported complete.
 * 
 */
public class SenderQueue
{
    protected Queue<SenderQueueJob> mJobQueue;
    protected SenderQueueJob mCurJob;
    protected IUnavService mUnavService;
    protected Object mJobQueueLock = new Object();
    /**
     * Set by each scheduled runnable to the id of the thread running it. nextJob() and
     * jobComplete() must run on that thread.
     */
    protected long mThreadId;

    public SenderQueue(IUnavService unavService)
    {
        mJobQueue = new LinkedList<SenderQueueJob>();
        System.out.println("[SenderQueue]: unavService: " + unavService);
        mUnavService = unavService;
    }

    /**
     * Enqueue the first message of a sequence
     * @param seq sequence started with the message
     * @param msg InMsg executed as first in the sequence
     */
    public void enqueueJob(Sequence seq, InMsg msg)
    {
        enqueueJob(new SenderQueueJob(seq, msg));
    }

    /*
     * the job is started asynchronously via nextJob() on the thread
     * which runs the registered runnable
     */
    private void enqueueJob(final SenderQueueJob job)
    {
        trace("enqueueJob(" + job.getSequence() + ", " + job.getMsg() + ")");
        synchronized (mJobQueueLock)
        {
            mJobQueue.add(job);
        }
        // Each enqueue schedules one runnable. A runnable that finds a job already running does
        // nothing, so jobs never overlap.
        mUnavService.registerRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                mThreadId = Thread.currentThread().getId();
                nextJob();
            }
        });
    }

    /**
     * Must be called by the sequence implementation after the last message has been send
     * and SenderQueue can start the next job in the sequence.
     */
    public void jobComplete()
    {
        // Must be called on the messaging thread, because it goes straight into nextJob().
        if (mCurJob != null)
        {
            trace("jobComplete(" + mCurJob.getSequence() + ", " + mCurJob.getMsg() + ")");
        } else
        {
            trace("jobComplete(null)");
        }
        mCurJob = null;
        nextJob();
    }

    public void nextJob()
    {
        trace("nextJob");
        // mThreadId is 0 until the first scheduled runnable has run, so a direct call before then
        // throws.
        if (Thread.currentThread().getId() != mThreadId)
        {
            throw new AssertionError("nextJob() must not be called from different threads!");
        }
        // Only one job runs at a time. The queue waits until jobComplete() clears the current job.
        if (mCurJob == null)
        {
            synchronized (mJobQueueLock)
            {
                mCurJob = mJobQueue.poll();
            }
            if (mCurJob != null)
            {
                trace("SenderQueue start job(" + mCurJob.getSequence() + ", " + mCurJob.getMsg() + ")");
                mCurJob.getSequence().start(SenderQueue.this, mCurJob.getMsg());
            }
        }

    }

    private void trace(String msg)
    {
        String qu = this.toString();
        // The last four characters of toString(), usually the end of the hash, tell queue
        // instances apart.
        Timber.w("%s", String.format("[SenderQueue][%s][%d] %s", qu.substring(qu.length() - 4), Thread.currentThread().getId(), msg));
    }
}
