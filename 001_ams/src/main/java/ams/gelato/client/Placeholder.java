package ams.gelato.client;

/**
 * A final class whose only member is a private method that does nothing.
 */
public final class Placeholder
{
	private static void doNothing() {}
}
