/*
 * Plugin that also builds its user interface inside a supplied Android view group.
 */
package ams.gelato.plugin;

import android.view.ViewGroup;

public interface IPlugin extends IPluginBase {
	public void initializeUi(ViewGroup root);
}
