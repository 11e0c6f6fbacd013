/*
 * Decodes a notice that a voice guidance announcement has been prompted. It has the same layout as
 * the prompt-started message: the OutMsg header followed by an AnnouncementPrompt that is read in
 * place.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce a prompted voice guidance announcement
 */
public class OutMsgVoiceguidanceAnnouncementPrompted extends OutMsg {

    public OutMsgVoiceguidanceAnnouncementPrompted(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        mAnnouncementPrompt.deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mAnnouncementPrompt.getSerializedSize();
    }

    /**
     * The returned object is this message's own field, not a copy, so changes made through it show
     * up in this message.
     */
    public AnnouncementPrompt getAnnouncementPrompt() {
        return mAnnouncementPrompt;
    }

    private final AnnouncementPrompt mAnnouncementPrompt = new AnnouncementPrompt();

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgVoiceguidanceAnnouncementPrompted
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgVoiceguidanceAnnouncementPrompted(buffer);
        }
    }
}
