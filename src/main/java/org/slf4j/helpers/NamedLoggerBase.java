/*
 * Declares the full SLF4J Logger surface as abstract methods and keeps only the logger's name and
 * how it is serialized. Concrete subclasses supply every trace, debug, info, warn and error method
 * and must set the protected name field. Deserialization does not keep the decoded object:
 * readResolve asks LoggerFactory for the logger under the stored name and returns that. A logger
 * written to a stream therefore comes back bound to whatever the factory holds for that name on
 * the reading side.
 */
package org.slf4j.helpers;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Package-private and abstract, so only classes in org.slf4j.helpers can extend it. Serializable
 * passes down to every subclass.
 */
abstract  class NamedLoggerBase implements Logger, Serializable
{
    /**
     * A fixed UID keeps streams written by one build readable by another, as long as the
     * serialized fields stay compatible.
     */
    private static final long serialVersionUID = 7535258609338176893L;
	/**
	 * Not assigned here, so each subclass must set it. getName returns it as is, and readResolve
	 * uses it as the factory lookup key.
	 */
	protected String name;
	
    /**
     * readResolve calls this method rather than reading the field, so a subclass that overrides
     * getName also changes which logger deserialization resolves to.
     */
    public String getName()
    {
    	return this.name;
    }
	
    /**
     * Each level repeats the same twelve signatures: an enabled check and five logging overloads
     * without a Marker, then the same six with a Marker as first argument.
     */
    abstract public boolean isTraceEnabled();

    abstract public void trace(String msg);

    abstract public void trace(String format, Object arg);

    abstract public void trace(String format, Object arg1, Object arg2);

    /**
     * The varargs form is the fallback for three or more arguments. The one- and two-argument
     * overloads spare callers the array allocation.
     */
    abstract public void trace(String format, Object... arguments);

    abstract public void trace(String msg, Throwable t);
	
    abstract public boolean isTraceEnabled(Marker marker);
    
    abstract public void trace(Marker marker, String msg);

    abstract public void trace(Marker marker, String format, Object arg);

    abstract public void trace(Marker marker, String format, Object arg1, Object arg2);

    abstract public void trace(Marker marker, String format, Object... argArray);

    abstract public void trace(Marker marker, String msg, Throwable t);
    
    abstract public boolean isDebugEnabled();

    abstract public void debug(String msg);

    abstract public void debug(String format, Object arg);

    abstract public void debug(String format, Object arg1, Object arg2);

    abstract public void debug(String format, Object... arguments);
	
    abstract public void debug(String msg, Throwable t);
	
    abstract public boolean isDebugEnabled(Marker marker);
	
    abstract public void debug(Marker marker, String msg);

    abstract public void debug(Marker marker, String format, Object arg);

    abstract public void debug(Marker marker, String format, Object arg1, Object arg2);

    abstract public void debug(Marker marker, String format, Object... arguments);

    abstract public void debug(Marker marker, String msg, Throwable t);
	
    abstract public boolean isInfoEnabled();
    
    abstract public void info(String msg);

    abstract public void info(String format, Object arg);

    abstract public void info(String format, Object arg1, Object arg2);

    abstract public void info(String format, Object... arguments);

    abstract public void info(String msg, Throwable t);

    abstract public boolean isInfoEnabled(Marker marker);

    abstract public void info(Marker marker, String msg);

    abstract public void info(Marker marker, String format, Object arg);

    abstract public void info(Marker marker, String format, Object arg1, Object arg2);

    abstract public void info(Marker marker, String format, Object... arguments);

    abstract public void info(Marker marker, String msg, Throwable t);
	
    /**
     * Warn and error list both enabled checks before their overloads. Declaration order has no
     * effect on behaviour.
     */
    abstract public boolean isWarnEnabled();
	
    abstract public boolean isWarnEnabled(Marker marker);
	
    abstract public void warn(String msg);

    abstract public void warn(String format, Object arg);

    abstract public void warn(String format, Object arg1, Object arg2);
	
    abstract public void warn(String format, Object... arguments);

    abstract public void warn(String msg, Throwable t);
    	
    abstract public void warn(Marker marker, String msg);

    abstract public void warn(Marker marker, String format, Object arg);

    abstract public void warn(Marker marker, String format, Object arg1, Object arg2);

    abstract public void warn(Marker marker, String format, Object... arguments);

    abstract public void warn(Marker marker, String msg, Throwable t);
	
    abstract public boolean isErrorEnabled();

    abstract public boolean isErrorEnabled(Marker marker);
	
    abstract public void error(String msg);

    abstract public void error(String format, Object arg);

    abstract public void error(String format, Object arg1, Object arg2);

    abstract public void error(String format, Object... arguments);
    	
    abstract public void error(String msg, Throwable t);
    	
    abstract public void error(Marker marker, String msg);

    abstract public void error(Marker marker, String format, Object arg);

    abstract public void error(Marker marker, String format, Object arg1, Object arg2);

    abstract public void error(Marker marker, String format, Object... arguments);
	
    abstract public void error(Marker marker, String msg, Throwable t);

	/**
	 * Replaces a deserialized instance with the logger the LoggerFactory
	 * holds under the same name.
	 */
	public Object readResolve() throws ObjectStreamException
	{
		// The object returned may be of a different class than the one serialized. The freshly
		// decoded instance and any subclass state it held are dropped.
		return LoggerFactory.getLogger(this.getName());
	}
}
