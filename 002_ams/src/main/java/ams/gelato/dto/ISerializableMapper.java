/*
 * Registry that creates DTO instances from ids, with an optional chained fallback mapper.
 */
package ams.gelato.dto;

import ams.gelato.client.ILogger;

public interface ISerializableMapper
{
	<T extends ISerializable> void addDtoType(Class<T> dto);
	
	ISerializable createDTO(long dtoId);
	
	void setChainedMapper(ISerializableMapper mapper);	
	void setLogger(ILogger logger);
}
