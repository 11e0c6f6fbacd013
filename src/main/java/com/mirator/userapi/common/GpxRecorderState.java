package com.mirator.userapi.common;

/**
 * Plain int codes rather than an enum, so any int can arrive, and UNDEFINED (0) marks an invalid
 * status. Numeric order differs from declaration order (PREPARING is 3, FAILURE is 4) and no
 * constant uses 6, so don't treat the values as a sequence or an index.
 */
public class GpxRecorderState {
    public static final int RECORDING = 1;                      //!< Recording is in progress
    public static final int STOPPED = 2;                        //!< Recording has been stopped
    public static final int FAILURE = 4;                        //!< Recording has terminated due to an error
    public static final int PREPARING = 3;                      //!< Preparing to start recording
    public static final int PAUSEMAXFILESIZE = 5;               //!< Recording was paused because maximum file size has been reached
    public static final int PAUSEDISKFULL = 7;                  //!< Recording was paused because the disk is full
    public static final int PAUSEIOERROR = 8;                   //!< Recording was paused due to an I/O error
    public static final int PAUSEUSERACTION = 9;                //!< Recording was paused on request
    public static final int PAUSEMAXDISKUSAGE = 10;             //!< Recording was paused because the configured maximum storage has been reached
    public static final int PAUSEAFTERSTART = 11;               //!< Recording was paused after start
    public static final int UNDEFINED = 0;                      //!< Status is not valid
}
