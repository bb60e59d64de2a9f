package ams.gelato.plugin;

import ams.gelato.IFramework;
import ams.gelato.Version;

import android.view.ViewGroup;

/** A plugin that the core finds as files/plugin/Probe.apk; it offers a StringBuilder to the other plugins. */
public class Probe implements IPlugin
{
	public static IFramework framework;

	public String getName()
	{
		return "Probe";
	}

	public Version getVersion()
	{
		return new Version();
	}

	public byte[] saveState()
	{
		return null;
	}

	public void restoreState(byte[] state)
	{
	}

	public void initialize(IFramework f)
	{
		framework = f;
	}

	public void initializeUi(ViewGroup root)
	{
	}

	public Object getInstance(Class<?> type)
	{
		return type == StringBuilder.class ? new StringBuilder("from Probe") : null;
	}

	public Object getInstance(Class<?> type, Object... args)
	{
		return null;
	}
}
