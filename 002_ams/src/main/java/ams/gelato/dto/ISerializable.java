/*
 * A DTO that writes itself with BinaryWriter and rebuilds itself from BinaryReader or bytes. The
 * context overloads share reference state, and getDTOId identifies its type.
 */
package ams.gelato.dto;

public interface ISerializable extends FulfilOwedRefs 
{
	void serialize(BinaryWriter writer) throws Exception;	
	void serialize(BinaryWriter writer, SerializationContext ctx) throws Exception;
	
	ISerializable deserialize(BinaryReader reader) throws Exception;
	ISerializable deserialize(BinaryReader reader, RefInt typeDisambiguator, DeserializationContext ctx) throws Exception;		
	
	byte[] toByteArray() throws Exception;
	ISerializable deserialize(byte[] bytes) throws Exception;
	
	long getDTOId();
}
