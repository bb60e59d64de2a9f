package ams.gelato.dto;

/**
 * Records that field _fieldIndex of the parent at index _parent must later point to the object at
 * index _child. Each object is identified by its stream index and class.
 * DeserializationContext.FulfilOwedReferences resolves these entries after reading.
 */
public class OwedReference
{
	protected int _parent;
	protected int _child;
	protected int _fieldIndex;
	protected int _arrayIndex;
	protected Class<?> _parentClass;
	protected Class<?> _childClass;
	
	public OwedReference(int parent, int child, int fieldIndex, Class<?> parentClass, Class<?> childClass)
	{		
		_parent = parent;
		_child = child;
		_fieldIndex = fieldIndex;
		// An array index of -1 marks a plain field rather than an array slot.
		_arrayIndex = -1;
		_parentClass = parentClass;
		_childClass = childClass;
	}
	
	public OwedReference(int parent, int child, int fieldIndex, Class<?> parentClass, Class<?> childClass, int arrayIndex)
	{		
		_parent = parent;
		_child = child;
		_fieldIndex = fieldIndex;
		_arrayIndex = arrayIndex;
		_parentClass = parentClass;
		_childClass = childClass;
	}
	
	public int getParent()
	{
		return _parent;
	}
	public int getChild()
	{
		return _child;
	}
	public int getFieldIndex()
	{
		return _fieldIndex;
	}
	public int getArrayIndex()
	{
		return _arrayIndex;
	}
	public Class<?> getParentClass()
	{
		return _parentClass;
	}	
	public Class<?> getChildClass()
	{
		return _childClass;
	}
}
