package ams.gelato.client.pal.implementation;

import ams.gelato.client.IConfiguration;

import java.io.File;

import lombok.SneakyThrows;

import unnamed.ConnectionProvider;

/** Settings from XML files: the framework's own is gelato/Gelato.config in the app's files, where Factory.debugSetup puts it. */
final class ConnectionProviderImpl implements ConnectionProvider
{
	@Override
	public final IConfiguration getConfiguration()
	{
		return loadConfiguration(new File(new File(PlatformFactory.instance.getContext().getFilesDir(), "gelato"), "Gelato.config"));
	}

	@Override
	@SneakyThrows
	public final IConfiguration loadConfiguration(File file)
	{
		return new XmlParameterStore(file);
	}
}
