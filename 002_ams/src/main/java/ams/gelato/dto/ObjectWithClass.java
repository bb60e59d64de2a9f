/*
 * Key pairing an object with a class. The class is compared by identity and the object with
 * equals. The hash uses only the class, so same-class keys share one bucket.
 */
package ams.gelato.dto;

public class ObjectWithClass
{
	protected Object _o;
	protected Class<?> _c;
	
	public ObjectWithClass(Object o, Class<?> c)
	{
		_o = o;
		_c = c;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o.getClass() != ObjectWithClass.class) return false;
		
		ObjectWithClass other = (ObjectWithClass)o;
		
		return (other._c == _c && other._o.equals(_o));
	}
	
	@Override
	public int hashCode()
	{
		return _c.hashCode();
	}
}
