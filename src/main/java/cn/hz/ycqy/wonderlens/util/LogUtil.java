/*
 * Gates Android logging behind logEnabled, which is false here; when it is off, each method skips
 * Log and returns logLevel instead of the byte count Log would return.
 */
package cn.hz.ycqy.wonderlens.util;

import android.util.Log;

public class LogUtil
{

	public static int logLevel = -10;

	private static boolean logEnabled = false;

	public static int logError(String error)
	{
		return logEnabled
				? Log.e("logUtil", error)
				: logLevel;
	}

	public static int logInfo(String tag, String info)
	{
		return logEnabled ? Log.i(tag, info) : logLevel;
	}

	public static int logErrorWithTag(String tag, String msg)
	{
		return logEnabled ? Log.e(tag, msg) : logLevel;
	}
}
