package unnamed;

import ams.gelato.dto.ISerializable;

/** Base of the framework's own DTOs. */
public abstract class BaseDto implements ISerializable
{
	/** @return the serialized instance */
	public abstract byte[] encode();
}
