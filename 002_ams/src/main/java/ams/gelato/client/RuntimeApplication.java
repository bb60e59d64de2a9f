package ams.gelato.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.ViewGroup;

import java.io.File;

public class RuntimeApplication extends Application {
	private final static Object _factorySync = new Object();
	private Factory _factory;
	private boolean _initialized;
	
	public RuntimeApplication() {
		_factory = null;
		_initialized = false;
	}

	protected Factory getGelatoFactory(ViewGroup rootView, Class<?>[] staticPluginClassList) throws Exception {
		return getGelatoFactory(rootView, null, staticPluginClassList);
	}

	protected Factory getGelatoFactory(ViewGroup rootView, String[] pluginList, Class<?>[] staticPluginClassList) throws Exception {
		synchronized (_factorySync) {
			if (_factory == null) {
				_factory = new Factory(this);
			}
			
			if (!_initialized) {
				// if we are not in debug mode, check for the core apk in the gelato directory.
				if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					_factory.debugSetup();

				} else {
					File corePackage = new File(_factory.getGelatoDirectory(), "ams.gelato.client.core.apk");
					if (!corePackage.exists()) {
						return null;
					}
				}

				_factory.load();
				_factory.setRootView(rootView);
				_factory.initialize(staticPluginClassList);
				_initialized = true;
			}
		}
		return _factory;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startSetupActivity() {
		Intent i = new Intent(this, SetupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		startActivity(i);
	}

	public void defineRuntimeActivity(Activity activity) {
		SharedPreferences p = this.getSharedPreferences(
				"amp_deploy",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor e = p.edit();
		e.putString("amp_deploy.top_runtime_activity", activity.getClass().getName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			e.apply();

		} else {
			e.commit();
		}
	}
}
