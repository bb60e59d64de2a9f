/*
 * Lets a deserialized object accept late-bound references by field and array index.
 */
package ams.gelato.dto;

public interface FulfilOwedRefs
{
	void setRef(Object o, int fieldIndex);
	void setRef(Object o, int fieldIndex, int arrayIndex);
}
