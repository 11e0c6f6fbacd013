/*
 * Decodes a notice that a voice guidance announcement prompt has started: the OutMsg header
 * followed by an AnnouncementPrompt, which deserialize fills in place and whose own
 * getSerializedSize gives its size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce a started voice guidance announcement prompt
 */
public class OutMsgVoiceguidanceAnnouncementPromptStarted extends OutMsg {

    public OutMsgVoiceguidanceAnnouncementPromptStarted(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        // The prompt object comes from a field initializer, which runs before the constructor
        // body, so it already exists when the constructor calls deserialize.
        mAnnouncementPrompt.deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mAnnouncementPrompt.getSerializedSize();
    }

    public AnnouncementPrompt getAnnouncementPrompt() {
        return mAnnouncementPrompt;
    }

    private final AnnouncementPrompt mAnnouncementPrompt = new AnnouncementPrompt();

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgVoiceguidanceAnnouncementPromptStarted
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgVoiceguidanceAnnouncementPromptStarted(buffer);
        }
    }
}
