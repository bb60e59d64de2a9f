/*
 * Binds one plugin to the shared ToolbarManager. Every IToolbarManagerEx call is forwarded with
 * that plugin added as the first argument, so callers handle toolbars and button images without
 * naming their plugin. Nothing is checked or changed here; results and errors come straight from
 * ToolbarManager.
 */
package ams.gelato.client.pal.implementation;

import ams.gelato.client.ui.IToolbar;
import ams.gelato.client.ui.IToolbarManagerEx;
import ams.gelato.plugin.IPluginBase;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

final class ToolbarManagerWrapper implements IToolbarManagerEx {

    private ToolbarManager toolbarManager;
    private IPluginBase plugin;

    /**
     * Both references are kept as given for the wrapper's whole lifetime.
     */
    public ToolbarManagerWrapper(final ToolbarManager t, final IPluginBase p) {
        toolbarManager = t;
        plugin = p;
    }
    @Override
    public final void addButtonImagesByDrawable(final HashMap<String, Drawable> images) {
        toolbarManager.addButtonImagesByDrawable(plugin, images);
    }

    @Override
    public final void addButtonImagesByResource(final HashMap<String, String> resources) {
        toolbarManager.addButtonImagesByResource(plugin, resources);
    }

    @Override
    public final IToolbar addToolbar(final String filename) {
        return toolbarManager.addToolbar(plugin, filename);
    }

    @Override
    public final void applyToolbar(final String filename) {
        toolbarManager.applyToolbar(plugin, filename);
    }

    @Override
    public final IToolbar getToolbar(final String filename) {
        return toolbarManager.getToolbar(plugin, filename);
    }
}
