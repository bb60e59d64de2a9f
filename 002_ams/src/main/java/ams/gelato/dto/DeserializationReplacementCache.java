/*
 * Process-wide static store of object replacements, kept per deserialization context.
 * replaceObject records old-to-new pairs, and getReplacement searches every context's pairs. A
 * context's entries stay until removeMap is called for it.
 */
package ams.gelato.dto;

import java.lang.reflect.Array;
import java.util.Hashtable;

public class DeserializationReplacementCache
{	
	private static Hashtable<DeserializationContext, Hashtable<Object, Object>> _map = new Hashtable<DeserializationContext, Hashtable<Object, Object>>();
	
	public static void removeMap(DeserializationContext c)
	{
		synchronized(_map)
		{
			_map.remove(c);
		}
	}
	
	public static void replaceObject(DeserializationContext c, Object oldObj, Object newObj)
	{
		Hashtable<Object, Object> objDict;
		synchronized(_map)
		{			
			objDict = _map.get(c);
			if (objDict == null)
			{
				objDict = new Hashtable<Object,Object>();
				_map.put(c, objDict);
			}
		}	
		
		// Each per-context table has its own lock, so puts do not hold the global _map lock.
		synchronized (objDict)
		{
			objDict.put(oldObj, newObj);	
		}		
	}
	
	@SuppressWarnings("unchecked")
	public static<T> T[] newArray(Class<T[]> type, int size)
	{
		// Builds a typed array reflectively from the array class's component type.
		return type.cast(Array.newInstance(type.getComponentType(), size));
	}
	
	public static Object getReplacement(Object o)
	{		
		Object replacement;
		Object[] objDicts;
		synchronized(_map)
		{
			//This is already synchronised under the hood, so copy values on to stack so we're clean for now
			objDicts = _map.values().toArray();
		}
		
		// Returns the first match in the snapshot's order, or the original object when no context
		// holds a replacement.
		for(Object oobjDict:objDicts)
		{
			Hashtable<Object,Object> objDict = (Hashtable<Object,Object>)oobjDict;			
			
			synchronized (objDict)
			{
				replacement = objDict.get(o);
			}
			if (replacement != null)
			{
				return replacement;
			}
		}		
		
		return o;
	}
}
