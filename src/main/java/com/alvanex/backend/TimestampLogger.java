/*
 * Prepends the current date and time, formatted by a DateFormat, and a space to each message
 * before forwarding it.
 */
package com.alvanex.backend;

import com.alvanex.Logger;

import java.text.DateFormat;
import java.util.Date;

public final class TimestampLogger implements Logger
{
	private final DateFormat formatter;
	private final Logger next;
	
	public TimestampLogger(Logger next)
	{
		this(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM), next);
	}
	
	public TimestampLogger(DateFormat formatter, Logger next)
	{
		this.formatter = formatter;
		this.next = next;
	}
	
	@Override
	public void log(int level, String message, Throwable t, Object... args)
	{
		String stamp;
		// DateFormat is not thread-safe, so concurrent formatting is serialized on the formatter.
		synchronized (formatter)
		{
			stamp = formatter.format(new Date());
		}
		next.log(level, stamp + " " + message, t, args);
	}
}
