/*
 * Callbacks a loader reports to when work is cancelled, fails or completes.
 */
package ams.cleaning.oxford.loader;

public interface ContentLoaderListener
{
	public enum Source
	{
		STORAGE,
		ONLINE
	}

	public void onCancelled(Cancellable cancellable);
	public void onFailure(Exception ex);
	public void onComplete();
}
