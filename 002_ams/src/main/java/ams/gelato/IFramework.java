package ams.gelato;

/**
 * The framework as a plugin sees it.
 */
@SuppressWarnings("rawtypes")
public interface IFramework
{
	Version getCoreVersion();

	void setupThreadContext();

	void addDtoType(Class dtoType);

	Object getInstance(Class type, Object... creationParameters);

	Object getInstance(Class type);

	Object deserialize(byte[] serializedBytes);
}
