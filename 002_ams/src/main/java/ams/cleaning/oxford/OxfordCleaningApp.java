/*
 * Application subclass that records itself as a process-wide singleton, keeps the application
 * context and a background service, and builds the Gelato factory that drives the UI. onCreate
 * must run before the static getters return anything but null. initFactory must then run, with a
 * root view, before bindToFactory or setKeyPressed can reach a factory. initFactory also opens the
 * shared Globals state and registers the model classes with the serializer, and it does so only
 * after a factory exists.
 */
package ams.cleaning.oxford;

import ams.gaf.oxford.common.model.generated.HhConfig;
import ams.gaf.oxford.common.model.generated.OxfordBuilding;
import ams.gaf.oxford.common.model.generated.OxfordDeficiency;
import ams.gaf.oxford.common.model.generated.OxfordEquipment;
import ams.gaf.oxford.common.model.generated.OxfordLocation;
import ams.gaf.oxford.common.model.generated.OxfordTask;
import ams.gaf.oxford.common.model.generated.TaskType;
import ams.gaf.oxford.common.model.generated.User;
import ams.gaf.oxford.common.model.generated.UserType;
import ams.gaf.oxford.hh.services.BackgroundService;
import ams.gaf.oxford.hh.services.Globals;
import ams.gelato.client.Factory;
import ams.gelato.client.RuntimeApplication;
import ams.gelato.dto.SerializableMapper;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class OxfordCleaningApp extends RuntimeApplication {
    public static final String APP_NAME = "OxfordCleaningApp";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static OxfordCleaningApp _singleton = null;
    private static Context context;

    public static OxfordCleaningApp getInstance() {
        return _singleton;
    }

    public Factory _factory;
    private BackgroundService _service;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(APP_NAME, "onCreate " + this.getClass().getName());
        _singleton = this;
        _service = new BackgroundService();
        // The replacement handler only logs the throwable; it does not pass it on to any earlier
        // default handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(APP_NAME, "Uncaught Exception", ex);
            }
        });
        // Stored statically so getAppContext can serve code that holds no Context; it is the
        // application context, not an Activity, so it lives as long as the process.
        this.context = getApplicationContext();
    }

    public void initFactory(ViewGroup v) throws Exception {
        try {
            // When the base class returns no factory, one is built here instead.
            _factory = this.getGelatoFactory(v,
                    new Class<?>[] { Plugin.class });
            if (_factory == null) {
                // With no factory, the setup activity is started and a factory is built step by
                // step: debug setup, load, attach the root view, then initialize with the Plugin
                // class.
                this.startSetupActivity();
                _factory = new Factory(this);
                _factory.debugSetup();
                _factory.load();
                _factory.setRootView(v);
                _factory.initialize(new Class<?>[] { Plugin.class });
            }
        } catch (Exception ex) {
            Log.e(APP_NAME, "Failed to start Gelato factory", ex);
            // Rethrown after logging so the caller sees the failure, and the second block is
            // skipped.
            throw ex;
        }
        try {
            Globals.OpenApplication();
            // Registers each model DTO type with the shared mapper, after Globals.OpenApplication
            // and only once a factory exists.
            addDtoTypes();
        } catch (Exception ex) {
            Log.e(APP_NAME, "Failed to init required components", ex);
            throw ex;
        }
    }

    public static Context getAppContext() {
        return OxfordCleaningApp.context;
    }

    public void bindToFactory(ViewGroup v) {
        try {
            _factory.setRootView(v);
        } catch (Exception ex) {
            // Logs through the logger that Plugin.initialize stores; before that, getLogger
            // returns null.
            Plugin.getLogger().error("Failed to attach view to factory", ex);
        }
    }

    private void addDtoTypes() {
        SerializableMapper.getInstance().addDtoType(HhConfig.class);
        SerializableMapper.getInstance().addDtoType(OxfordBuilding.class);
        SerializableMapper.getInstance().addDtoType(OxfordLocation.class);
        SerializableMapper.getInstance().addDtoType(OxfordEquipment.class);
        SerializableMapper.getInstance().addDtoType(OxfordTask.class);
        SerializableMapper.getInstance().addDtoType(OxfordDeficiency.class);
        SerializableMapper.getInstance().addDtoType(TaskType.class);
        SerializableMapper.getInstance().addDtoType(User.class);
        SerializableMapper.getInstance().addDtoType(UserType.class);
    }

    public BackgroundService getBackgroundService() {
        return _service;
    }

    public void setBackgroundService(BackgroundService service) {
        Log.d(APP_NAME, "Service updated");
        _service = service;
    }

    public boolean setKeyPressed(int key, int action) {
        boolean handled = false;
        try {
            // If initFactory has not set _factory, the resulting NullPointerException is caught
            // and logged, and false is returned as unhandled.
            handled = _factory.onKeyPressed(key, action);
        } catch (Exception ex) {
            Globals.LogException(ex);
        }
        return handled;
    }
}
