package ams.gelato.client.pal.implementation;

import ams.gelato.client.Core;
import ams.gelato.client.ui.IToolbar;
import ams.gelato.client.ui.IToolbarClickListener;
import ams.gelato.client.ui.IToolbarManager;
import ams.gelato.plugin.IPluginBase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The plugins' toolbars: each plugin names its toolbars and button images; the applied toolbar is a
 * row of buttons at the bottom of the root view (each button tagged with its id), and a click goes
 * to the button's listener.
 */
final class ToolbarManager {

    private final HashMap<String, Toolbar> toolbars = new HashMap<String, Toolbar>();
    private final HashMap<String, Drawable> images = new HashMap<String, Drawable>();
    private LinearLayout applied;

    final IToolbarManager forPlugin(final IPluginBase plugin) {
        return new ToolbarManagerWrapper(this, plugin);
    }

    private static String key(final IPluginBase plugin, final String name) {
        return plugin.getName() + "/" + name;
    }

    final synchronized IToolbar addToolbar(final IPluginBase plugin, final String name) {
        Toolbar t = new Toolbar();
        toolbars.put(key(plugin, name), t);
        return t;
    }

    final synchronized IToolbar getToolbar(final IPluginBase plugin, final String name) {
        return toolbars.get(key(plugin, name));
    }

    final synchronized void addButtonImagesByDrawable(final IPluginBase plugin, final HashMap<String, Drawable> map) {
        for (Map.Entry<String, Drawable> e : map.entrySet())
            images.put(key(plugin, e.getKey()), e.getValue());
    }

    /** Images by drawable resource name (in the application's package). */
    final synchronized void addButtonImagesByResource(final IPluginBase plugin, final HashMap<String, String> map) {
        Context c = PlatformFactory.instance.getContext();
        for (Map.Entry<String, String> e : map.entrySet()) {
            int id = c.getResources().getIdentifier(e.getValue(), "drawable", c.getPackageName());
            if (id != 0)
                images.put(key(plugin, e.getKey()), c.getResources().getDrawable(id));
        }
    }

    final synchronized void applyToolbar(final IPluginBase plugin, final String name) {
        final Toolbar t = toolbars.get(key(plugin, name));
        final ViewGroup root = Core.instance.rootView;
        if (applied != null && applied.getParent() != null)
            ((ViewGroup) applied.getParent()).removeView(applied);
        applied = null;
        if (t == null || root == null)
            return;
        applied = new LinearLayout(root.getContext());
        applied.setOrientation(LinearLayout.HORIZONTAL);
        for (final Item item : t.items) {
            Drawable image = images.get(key(plugin, item.image));
            View b;
            if (image != null) {
                b = new ImageButton(root.getContext());
                ((ImageButton) b).setImageDrawable(image);
            } else {
                b = new Button(root.getContext());
                ((Button) b).setText(item.id);
            }
            b.setTag(item.id);
            b.setEnabled(item.enabled);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (item.listener != null)
                        item.listener.onToolbarItemClicked(item.id);
                }
            });
            applied.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(applied, p);
    }

    private static final class Item {
        String id, image;
        boolean enabled = true;
        IToolbarClickListener listener;
    }

    private final class Toolbar implements IToolbar {
        final ArrayList<Item> items = new ArrayList<Item>();

        @Override
        public void addButton(final String id, final String image, final int insertPosition, final IToolbarClickListener clickListener) {
            Item item = new Item();
            item.id = id;
            item.image = image;
            item.listener = clickListener;
            synchronized (ToolbarManager.this) {
                items.add(insertPosition < 0 || insertPosition > items.size() ? items.size() : insertPosition, item);
            }
        }

        @Override
        public void setButtonEnabled(final String id, final boolean enabled) {
            synchronized (ToolbarManager.this) {
                for (Item item : items)
                    if (item.id.equals(id))
                        item.enabled = enabled;
                if (applied != null) {
                    View b = applied.findViewWithTag(id);
                    if (b != null)
                        b.setEnabled(enabled);
                }
            }
        }
    }
}
