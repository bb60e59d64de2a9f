/*
 * Remembers objects already written in one serialization pass, keyed by object and class, so a
 * writer can emit the stored index as a back-reference instead of writing the object again.
 */
package ams.gelato.dto;

import java.util.Vector;

public class SerializationContext {    
	protected Vector<ObjectWithClass> _table;
	protected RefInt _index;

    public SerializationContext(){
        _table = new Vector<ObjectWithClass>();
        _index = new RefInt(0);
    }

    /**
     * Returns index of the added object
     */
    public int add(Object o, Class<?>c) {
    	_table.addElement(new ObjectWithClass(o,c));
    	// Entries are only appended, so the returned position stays valid as that object's index.
    	return _table.size() -1;
    }

    public boolean contains(Object o, Class<?> c) {
    	for(int i=0; i<_table.size(); i++) {
    		final ObjectWithClass current = _table.elementAt(i);
    		if(current._c == c &&
    				current._o.equals(o)) {
    			return true;
    		}
    	}
    	return false;
    }

    public int indexOf(Object o, Class<?> c) {
    	for(int i=0; i<_table.size(); i++) {
    		final ObjectWithClass current = _table.elementAt(i);
    		if(current._c == c &&
    				current._o.equals(o)) {
    			return i;
    		}
    	}
    	// A miss also yields 0, the same as the first entry, so callers check contains beforehand.
    	return 0;
    }
}
