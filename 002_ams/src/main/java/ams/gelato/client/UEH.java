package ams.gelato.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UEH implements Thread.UncaughtExceptionHandler {
	private Activity _parent;
	private Thread.UncaughtExceptionHandler _default;
	private boolean _inHandler = false;

	public UEH(Activity activity, Thread.UncaughtExceptionHandler defaultHandler) {
		_parent = activity;
		_default = defaultHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable cause) {
		if (!_inHandler) {
			_inHandler = true;
			
			// log the failure and bring up the setup activity before passing on to the default handler.
			
			Log.e("ams.gelato.client.UEH", "UE", cause);
			
			final Context ctx = _parent.getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					Intent i = new Intent(ctx, SetupActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					i.putExtra("INTENT_EXTRA_AUTOSTART", true);
					ctx.startActivity(i);
				}
			}.start();
			
			if (_default != null) {
				_default.uncaughtException(thread, cause);
			}

			_inHandler = false;
		}
	}
}
