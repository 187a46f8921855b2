/*
 * Prepends a bracketed name to each message and passes all else unchanged to the next logger.
 */
package com.alvanex.backend;

import com.alvanex.Logger;

public final class PrefixLogger implements Logger
{
	private final String prefix;
	private final Logger nextLogger;
	
	public PrefixLogger(String prefixString, Logger nextLogger)
	{
		// The name "net" yields " [net] ".
		this.prefix = " [" + prefixString + "] ";
		this.nextLogger = nextLogger;
	}
	
	@Override
	public void log(int level, String message, Throwable error, Object... params)
	{
		nextLogger.log(level, prefix + message, error, params);
	}
}
