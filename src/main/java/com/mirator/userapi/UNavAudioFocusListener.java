/*
 * Logs the SDK's sound-player mute results and requests or abandons audio focus for SDKComm.
 * Building an instance registers it with the given SDKComm as observer of both mute result ids.
 * SDKComm then hands it those messages on its messaging thread, and finalize removes the
 * registration. Focus changes reported by the system are ignored.
 */
package com.mirator.userapi;

import android.annotation.SuppressLint;
import android.media.AudioManager;

import timber.log.Timber;

public class UNavAudioFocusListener implements AudioManager.OnAudioFocusChangeListener, IMsgObserver
{
    // audio focus manager
	private AudioManager mAudioManager;
    private SDKComm mSdkComm;
    
    /**
     * Registration needs only mSdkComm, so it can run before the audio manager is stored.
     */
    UNavAudioFocusListener(SDKComm sdkComm, AudioManager audManager) 
    {
    	mSdkComm = sdkComm;
        registerMessages();
        mAudioManager = audManager;
    }
    
    @Override
    protected void finalize() throws Throwable
    {
    	unregisterMessages();
    }
    
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    private void registerMessages()
    {
    	if(mSdkComm != null) {
    		mSdkComm.registerObserver(OutMsgID.SOUNDPLAYER_MUTE_FAILURE, this);
    		mSdkComm.registerObserver(OutMsgID.SOUNDPLAYER_MUTE_SUCCESS, this);
    	}
    }
    
    private void unregisterMessages()
    {
    	if(mSdkComm != null) {
    		mSdkComm.unregisterObserver(OutMsgID.SOUNDPLAYER_MUTE_FAILURE, this);
    		mSdkComm.unregisterObserver(OutMsgID.SOUNDPLAYER_MUTE_SUCCESS, this);
    	}
    }
    
    @SuppressLint("Assert")
    @Override
    public void messageReceived(OutMsg msg)
    {
        // Only the two registered ids are logged; any other id falls through.
        switch (msg.getMsgId())
        {
        case SOUNDPLAYER_MUTE_FAILURE:
        	Timber.e("AUDIO - Could not mute or unmute!");
        	break;
        case SOUNDPLAYER_MUTE_SUCCESS:
        	Timber.i("AUDIO - Muted or unmuted!");
        	break;
        default:
        	break;
        }
    }
    

    /**
     * Asks for transient focus on the music stream that lets other audio duck, and returns
     * AudioManager's request result code unchanged.
     */
    public int requestAudioFocus()
    {
	    return mAudioManager.requestAudioFocus(this,
	            AudioManager.STREAM_MUSIC,
	            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }
    
    public int abandonAudioFocus()
    {
	    return mAudioManager.abandonAudioFocus(this);
    }
    
}
