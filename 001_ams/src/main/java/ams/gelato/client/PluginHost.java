package ams.gelato.client;

import ams.gelato.plugin.IPluginBase;

import java.io.File;

/**
 * Defines the services a plugin host must provide to plugins. The static instance field holds the
 * active host; Core assigns itself to it in its constructor.
 */
public abstract class PluginHost
{
	public static PluginHost instance = null;
	
	public abstract File getCacheDirectory();
	public abstract Object getInstance(IPluginBase plugin, Class type);
	public abstract Object getInstance(IPluginBase plugin, Class type, Object... args);
	
	public abstract void setupThreadContext(IPluginBase plugin);
	
	public abstract Object deserialize(IPluginBase plugin, byte[] data);
	public abstract void addDtoType(IPluginBase plugin, Class type);
}
