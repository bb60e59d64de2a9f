/*
 * Turns plugin files and statically supplied classes into IPlugin instances for the PluginManager
 * base class. A file's name, minus Core's loadable extension, gives the class name. That class is
 * loaded through the given class loader and built with its no-argument constructor. Static classes
 * skip the naming step. Every failure is logged to the ams.gelato.plugin logger and gives null
 * instead of an exception.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.client.Core;
import ams.gelato.client.ILogger;
import ams.gelato.client.PluginHost;
import ams.gelato.plugin.IPlugin;
import ams.gelato.plugin.IPluginBase;

import java.io.File;
import java.lang.reflect.Constructor;

import unnamed.LoggerFactory;
import unnamed.PluginManager;

public final class PluginLoader extends PluginManager {

    private ILogger pluginLogger;
    private File cacheDirectory;
    private ClassLoader classLoader;

    public PluginLoader(final ClassLoader cl,
                        final Class[] staticPlugins) {
        super(staticPlugins);
        classLoader = cl;
        cacheDirectory = PluginHost.instance.getCacheDirectory();
        pluginLogger = LoggerFactory.getLogger("ams.gelato.plugin");
    }

    private IPlugin loadPlugin(final File plugin) {

        IPlugin p = null;

        // The shared cache directory is created on demand before anything is loaded.
        if (!cacheDirectory.exists())
            cacheDirectory.mkdirs();

        // Guess the likely plugin class name
        String pn = plugin.getName();

        pluginLogger.debug("Loading Plugin " + pn + "...");

        // Once the extension is stripped, org.example.MyPlugin is used as is, while a bare
        // MyPlugin gets Core's plugin class namespace put in front.
        int i = pn.lastIndexOf(Core.instance.getLoadableExtension());
        if (i >= 0)
            pn = pn.substring(0, i);

        // If we get dot in the name, assume full plugin class name; otherwise construct it from the namespace and assembly name
        if (pn.indexOf(".") == -1)
            pn = Core.instance.getPluginClassNamespace() + pn.substring(0, i);
        String cn = pn;

        pluginLogger.debug("Detected Plugin class: " + pn);

        try {

            final Class<?> pt = classLoader.loadClass(pn);

            // if not assignable, ignore
            boolean found = IPlugin.class.isAssignableFrom(pt);

            // A class that is not an IPlugin is only logged, and p stays null.
            if (!found) {
                pluginLogger.error(cn + " class in " + plugin + " does not implement IPlugin interface.");
            } else {

                final Constructor<?> cc = pt.getDeclaredConstructor();
                // Opening the constructor up lets a plugin keep a non-public no-argument
                // constructor.
                if (!cc.isAccessible())
                    cc.setAccessible(true);
                p = (IPlugin) cc.newInstance();

            }
        } catch (final ClassNotFoundException ex) {
            pluginLogger.error(cn + " (or one of its dependencies) does not exist in " + plugin, ex);
        } catch (final Exception ex) {
            pluginLogger.error("Cannot process package " + plugin, ex);
        }

        return p;
    }

    /**
     * Builds the class the same way as loadPlugin but skips name parsing; failures are logged by
     * class name and return null.
     */
    private IPlugin loadStaticPlugin(final Class pluginClass) {
        IPlugin p = null;

        try {
            final Constructor<?> cc = pluginClass.getDeclaredConstructor();
            if (!cc.isAccessible())
                cc.setAccessible(true);
            p = (IPlugin) cc.newInstance();

        } catch (final Exception ex) {
            pluginLogger.error("Cannot process statically provided Plugin class " + pluginClass.getName(), ex);
        }
        return p;
    }

    /**
     * Overrides of the PluginManager hooks: files and classes go to the two loaders above, while
     * the suffix and directory come from Core.
     */
    @Override
    protected final IPluginBase loadFromFile(final File file) {
        return loadPlugin(file);
    }

    @Override
    protected final IPluginBase loadFromClass(final Class pluginClass) {
        return loadStaticPlugin(pluginClass);
    }

    @Override
    protected final String getPluginSuffix() {
        return Core.instance.getLoadableExtension();
    }

    @Override
    protected final File getPluginDir() {
        return Core.instance.getPluginDirectory();
    }
}
