package ams.cleaning.oxford.loader;

/**
 * No-op listener: subclass it and override only the callbacks needed.
 */
public class ContentLoaderAdapter implements ContentLoaderListener
{

	@Override
	public void onFailure(Exception ex) {
		// override me please!
	}

	@Override
	public void onCancelled(Cancellable cancellable) {
        // override me please!
	}

	@Override
	public void onComplete() {
        // override me please!		
	}

}
