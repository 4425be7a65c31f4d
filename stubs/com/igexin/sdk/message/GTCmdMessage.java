/*
 * Stand-in for Getui's command result (com.igexin.sdk.message.GTCmdMessage), which is not served.
 * The app reads none of its fields.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
