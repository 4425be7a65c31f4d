/*
 * Stand-in for the Meipai SDK's message (com.meitu.meipaimv.sdk.modelmsg.MeipaiMessage), which is not served.
 */
package com.meitu.meipaimv.sdk.modelmsg;

public class MeipaiMessage {
    private MeipaiVideoObject mediaObject;

    public void setMediaObject(MeipaiVideoObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
