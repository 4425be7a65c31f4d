/*
 * Shared stateless runnable that onGuideFinished posts with a 2000 ms delay to publish a
 * GuideFinishedEvent.
 */
package cn.hz.ycqy.wonderlens.util;

final class PostScanEventRunnable implements Runnable
{
	private static final PostScanEventRunnable INSTANCE = new PostScanEventRunnable();

	private PostScanEventRunnable()
	{}

	public static Runnable getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void run()
	{
		GuideHelper.postScanEvent();
	}
}
