package ams.gelato;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of one interface; announce() returns a proxy of that interface
 * that forwards each call to every listener.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EventManager implements InvocationHandler
{
	private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<Object>();
	private final Object proxy;

	public EventManager(Class listenerInterface)
	{
		proxy = Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class[] { listenerInterface }, this);
	}

	public void addListener(Object listener)
	{
		listeners.addIfAbsent(listener);
	}

	public void removeListener(Object listener)
	{
		listeners.remove(listener);
	}

	public Object announce()
	{
		return proxy;
	}

	@Override
	public Object invoke(Object target, Method method, Object[] args) throws Throwable
	{
		if (method.getDeclaringClass() == Object.class)
		{
			return method.invoke(this, args);
		}
		for (Object listener : listeners)
		{
			try
			{
				method.invoke(listener, args);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		}
		return null;
	}
}
