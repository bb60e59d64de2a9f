/*
 * Mutable int box passed between calls so each callee can read or advance a shared counter.
 * increment and decrement return this for chaining.
 */
package ams.gelato.dto;

public class RefInt
{
	protected int _value;
	
	public RefInt(int value)
	{
		_value = value;
	}
	
	public RefInt increment()
	{
		_value++;
		return this;
	}
	
	public RefInt decrement()
	{
		_value--;
		return this;
	}
	
	public int getValue()
	{
		return _value;
	}
	
	public void setValue(int value)
	{
		_value = value;
	}
	
	@Override
	public RefInt clone()
	{
		return new RefInt(_value);
	}
}
