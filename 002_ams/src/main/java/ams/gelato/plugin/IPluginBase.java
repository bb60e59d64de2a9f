package ams.gelato.plugin;

import ams.gelato.IFramework;
import ams.gelato.Version;

public interface IPluginBase {
	/**
	 * Name of the file (without extension) for this plugin.
	 */
	public String getName();
	
	public Version getVersion();
	
	/**
	 * The bytes returned by saveState are what restoreState is given back; each plugin defines
	 * their layout.
	 */
	public byte[] saveState();
	public void restoreState(byte[] state);
	
	/**
	 * Called when the plugin is first loaded.
	 * 
	 * @param framework
	 */
	public void initialize(IFramework framework) throws Exception;
	
	public Object getInstance(Class<?> iFace);
    public Object getInstance(Class<?> iFace, Object... ctorParms);
}
