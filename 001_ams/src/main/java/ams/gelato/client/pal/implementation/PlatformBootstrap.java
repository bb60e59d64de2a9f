package ams.gelato.client.pal.implementation;

import java.nio.charset.StandardCharsets;

import unnamed.MessageCodec;

/** Start-up of the platform layer: the text codec of the messaging layer. */
public final class PlatformBootstrap extends MessageCodec
{
	public static void init()
	{
		if (MessageCodec.instance == null)
			MessageCodec.instance = new PlatformBootstrap();
	}

	@Override
	public String decodeText(byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}

	@Override
	public byte[] encodeText(String value)
	{
		return value.getBytes(StandardCharsets.UTF_8);
	}
}
