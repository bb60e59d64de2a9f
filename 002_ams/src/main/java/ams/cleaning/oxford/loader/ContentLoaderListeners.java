/*
 * Fans each loader callback out to every registered listener, in the order they were added, so
 * several parties can observe one load.
 */
package ams.cleaning.oxford.loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContentLoaderListeners implements ContentLoaderListener
{
	protected List<ContentLoaderListener> _listeners;
	
	public ContentLoaderListeners(ContentLoaderListener ... listeners)
	{
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
		// addListener would otherwise throw.
		_listeners = new ArrayList<ContentLoaderListener>(Arrays.asList(listeners));
	}
	
	public void addListener(ContentLoaderListener anotherListener) {
		_listeners.add(anotherListener);
	}
	
	public void removeListener(ContentLoaderListener anotherListener) {
		_listeners.remove(anotherListener);
	}

	@Override
	public void onFailure(Exception ex) {
		// Listeners must not add or remove themselves during dispatch, or the for-each iterator
		// throws ConcurrentModificationException.
		for (ContentLoaderListener l : _listeners) {
			l.onFailure(ex);
		}
	}

	@Override
	public void onCancelled(Cancellable cancellable) {
		for (ContentLoaderListener l : _listeners) {
			l.onCancelled(cancellable);
		}
	}

	@Override
	public void onComplete() {
		for (ContentLoaderListener l : _listeners) {
			l.onComplete();
		}
	}

}
