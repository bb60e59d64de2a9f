/*
 * Holds the state of one deserialization pass. Each object read is registered under its stream
 * index and exact runtime class. References to objects not yet read are queued as OwedReference
 * entries. Once every object is registered, FulfilOwedReferences patches each parent through
 * FulfilOwedRefs.setRef.
 */
package ams.gelato.dto;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DeserializationContext
{
	protected Hashtable<IndexWithClass, Object> _table;
	protected Vector<OwedReference> _owedReferences;
	protected int _highest;
	
	public DeserializationContext()
	{
		_table = new Hashtable<IndexWithClass, Object>();
		_owedReferences = new Vector<OwedReference>();
		_highest = 0;
	}
	
	public void add(Object o, RefInt index)
	{
		// The key uses the runtime class, so objectAt and containsIndex find it only with that
		// exact class, not a superclass.
		IndexWithClass iwt = new IndexWithClass(index.getValue(), o.getClass());
		_table.put(iwt, o);
	}
	
	public boolean containsIndex(int index, Class<?> c)
	{
		IndexWithClass iwt = new IndexWithClass(index, c);
		return _table.containsKey(iwt);
	}
	
	public Object objectAt(int index, Class<?> c)
	{
		IndexWithClass iwt = new IndexWithClass(index, c);
		return _table.get(iwt);
	}
	/**
	 * Linear scan that ignores class; if several classes share an index, the one returned depends
	 * on Hashtable key order.
	 */
	public Object anyObjectAt(int index)
	{
		Object o = null;
		Enumeration<IndexWithClass> e = _table.keys();
		
		while(e.hasMoreElements())
		{
			IndexWithClass iwt = e.nextElement();
			if (iwt._i == index)
			{
				o = _table.get(iwt);
				break;
			}
		}
		
		return o;
	}
	
	/**
	 * Keeps only the largest index seen.
	 */
	public void setHighest(int index)
	{
		if (index > _highest)
		{
			_highest = index;
		}
	}
	
	public int getHighestReached()
	{
		return _highest;
	}
	
	public void addOwedReference(int parent, int child, int fieldIndex, Class<?> parentClass, Class<?> childClass)
	{
		_owedReferences.addElement(new OwedReference(parent, child, fieldIndex, parentClass, childClass));
	}
	
	public void addOwedReference(int parent, int child, int fieldIndex, Class<?> parentClass, Class<?> childClass, int arrayIndex)
	{
		_owedReferences.addElement(new OwedReference(parent, child, fieldIndex, parentClass, childClass,arrayIndex));
	}
	/**
	 * Must run after all objects are added; otherwise objectAt returns null for the parent, or the
	 * child is set to null. The parent is looked up by exact class and the child by index alone.
	 * An array index of -1 selects the plain-field setRef.
	 */
	public void FulfilOwedReferences()
	{
		for(int i=0;i<_owedReferences.size();i++)
		{
			OwedReference owed = _owedReferences.elementAt(i);
			FulfilOwedRefs parent = (FulfilOwedRefs)objectAt(owed.getParent(), owed.getParentClass());
			Object child = anyObjectAt(owed.getChild());
			if (owed.getArrayIndex() == -1)
			{
				parent.setRef(child, owed.getFieldIndex());
			}
			else
			{
				parent.setRef(child, owed.getFieldIndex(), owed.getArrayIndex());
			}
		}
	}
}
