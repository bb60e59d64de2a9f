/*
 * Hash key that pairs a stream index with an exact class. Classes are compared by identity, and
 * the hash is the class hash plus the index.
 */
package ams.gelato.dto;

public class IndexWithClass
{
	protected int _i;
	protected Class<?> _c;
	
	public IndexWithClass(int i, Class<?> c)
	{
		_i = i;
		_c = c;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Passing null here throws NullPointerException instead of returning false.
		if (o.getClass() != IndexWithClass.class) return false;
		
		IndexWithClass other = (IndexWithClass)o;
		
		return (other._c == _c && other._i == _i);
	}
	
	@Override
	public int hashCode()
	{
		return _c.hashCode() + _i;
	}
}
