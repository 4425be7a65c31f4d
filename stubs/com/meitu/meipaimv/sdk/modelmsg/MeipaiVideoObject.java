/*
 * Stand-in for the Meipai SDK's video object (com.meitu.meipaimv.sdk.modelmsg.MeipaiVideoObject),
 * which is not served.
 */
package com.meitu.meipaimv.sdk.modelmsg;

public class MeipaiVideoObject {
    public String videoPath;
}
