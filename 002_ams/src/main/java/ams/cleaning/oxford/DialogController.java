/*
 * Shows and removes BaseDialogFragment dialogs for one FragmentActivity and posts that work to the
 * UI thread, so callers on any thread can use it. While setPaused(true) is in effect, show
 * requests go into a queue keyed by dialog id instead of being shown. displayPendingDialogs
 * replays that queue, so the expected order is setPaused(false) and then displayPendingDialogs.
 * safeRemoveDialog dismisses a shown dialog and also drops any queued one for the same id.
 */
package ams.cleaning.oxford;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;

public class DialogController {
	public DialogController(FragmentActivity activity) {
		_activity = activity;
	}
	


	/**
	 * Posted to the UI thread, because fragment transactions must run there.
	 */
	public final void safeShowDialog(final int id) 
	{
		_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
	            // Once the activity is finishing, the request is dropped: it is neither shown nor
	            // queued.
	            if (_activity.isFinishing()) {
	                return;
	            }
	
	            if (!_paused) {
	                showDialogFragment(id);
	                // Running the pending transactions at once lets a lookup by tag that follows
	                // right away find the new fragment; the bundle variant below skips this step.
	                _activity.getSupportFragmentManager().executePendingTransactions();
	            } else {
	                Log.d(Config.APP_LOG_TAG, "Dialog id=" + id + " is pending");
	                // A null value marks a request without a bundle, so displayPendingDialogs
	                // replays it through the one-argument variant; a second request for the same
	                // id replaces the first.
	                _pendingDialogs.put(id, null);
	            }
            }
        });
	}

    public final void safeShowDialog(final int id, final Bundle dlgBundle) 
    {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
	            if (_activity.isFinishing()) {
	                return;
	            }
	
	            if (!_paused) {
	                showDialogFragment(id, dlgBundle);
	            } else {
	                Log.d(Config.APP_LOG_TAG,"Dialog id=" + id + " data=[" + dlgBundle
	                        + "] is pending");
	                _pendingDialogs.put(id, dlgBundle);
	            }
            }
        });
    }
	
	
    /**
     * While paused, show requests are queued. Clearing the flag does not show the queue;
     * displayPendingDialogs must be called for that.
     */
    public void setPaused(boolean paused) 
    {
        this._paused = paused;
    }
 
    protected void showDialogFragment(int id)
    {
		BaseDialogFragment newFragment = BaseDialogFragment.newInstance(id);
		newFragment.show(_activity.getSupportFragmentManager(), BaseDialogFragment.getTag(id));
    }
	
    
    /**
     * True only when a BaseDialogFragment with this id's tag exists and its arguments contain
     * every entry of dlgBundle.
     */
    public boolean isDialogFragmentShowing(int id, Bundle dlgBundle)
    {
    	return isDialogFragmentShowing(BaseDialogFragment.getTag(id), dlgBundle);
    }		
    
    /**
     * Checks that a dialog with this tag is shown and that its
     * arguments match the given bundle.
     */
    protected boolean isDialogFragmentShowing(String dlgtag, Bundle dlgBundle)
    {
    	boolean ret = false;
    	
		Fragment df = _activity.getSupportFragmentManager().findFragmentByTag(dlgtag);
		
		if (null != df && df instanceof BaseDialogFragment)
		{
			Bundle remote = df.getArguments();
			ret = isBundleMatch(remote, dlgBundle);
		}
		
		return ret;
    }    
    
    /**
     * Returns true if either bundle is null or newArgs is empty. Otherwise each key of newArgs
     * must be in remote with an equal value, and remote may hold more keys; for example {msg:"a"}
     * matches {id:5, msg:"a"}.
     */
    private static boolean isBundleMatch(Bundle remote, Bundle newArgs)
    {
    	boolean ret = true;

    	
    	if (null != remote && null != newArgs){
    	
	    	for (String key : newArgs.keySet())
	    	{
	    		Object remoteval = newArgs.get(key);
	
	    		// every key of the new args must be present in remote with an equal value
	       		if ( false == remote.containsKey(key)
	       			|| false == remoteval.equals(remote.get(key)))
	       		{
	       			ret = false;
	       			break;
	       		}
	       		else
	       			continue;
	    	}

    	}
    	
    	return ret;
    }
    
    
    protected void showDialogFragment(int id, Bundle dlgbundle)
    {
		BaseDialogFragment newFragment = BaseDialogFragment.newInstance(id, dlgbundle);
		newFragment.show(_activity.getSupportFragmentManager(), BaseDialogFragment.getTag(id));
    }


    /**
     * Only a fragment of type BaseDialogFragment found under the id's tag is dismissed; if none is
     * found, nothing happens.
     */
    protected void removeDialogFragment(int id)
    {
   		removeDialogFragment(BaseDialogFragment.getTag(id));
    }
    

    protected void removeDialogFragment(String dlgtag)
    {
		Fragment dlg = _activity.getSupportFragmentManager().findFragmentByTag(dlgtag);
		
		if (null != dlg && dlg instanceof BaseDialogFragment)
		{
			((BaseDialogFragment)dlg).dismiss();
		}
		
    }
    
    /**
     * Removes the dialog on the UI thread and drops it from the pending dialogs.
     */
    public final void safeRemoveDialog(final int id) 
    {
		_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
			try {
                removeDialogFragment(id);
                // The queued entry is dropped too, so a dialog requested while paused does not
                // appear after it was removed.
                _pendingDialogs.delete(id);
			} catch(RuntimeException e) {
				// ignore if the dialog was already removed.
				Log.e(Config.APP_LOG_TAG, "Removing dialog that is not shown");
			}
            }
        });
	}    
    
    
    /**
     * Drains the queue one entry at a time from index 0 and sends each back through
     * safeShowDialog, with or without its bundle.
     */
    public void displayPendingDialogs() 
    {
        while (_pendingDialogs.size() > 0) 
        {
            int id= _pendingDialogs.keyAt(0);
            Bundle bundle = _pendingDialogs.get(id);
            Log.d(Config.APP_LOG_TAG,"Pending dialog: id=" + id+ " data=[" + bundle + "]");
            // The entry is removed before it is shown again, so each queued dialog is taken out of
            // the queue only once.
            _pendingDialogs.remove(id);
            if (null == bundle)
            {
            	safeShowDialog(id);
            }
            else
            {
            	safeShowDialog(id, bundle);
            }
        }
    }
    
    

	private FragmentActivity _activity;
    
    private boolean _paused;
    /**
     * Key is the dialog id; the value is its bundle, or null when it was requested without one.
     */
    private SparseArray<Bundle> _pendingDialogs = new SparseArray<Bundle>();
}
