/*
 * Chains filter, name prefix, timestamp and console; the timestamp is prepended last, so it
 * precedes the name.
 */
package com.alvanex.backend;

import com.alvanex.Logger;

public final class LoggerFactory
{
	private static final Logger nullLogger = new NullLogger();
	
	public static Logger create(int level, String nameString)
	{
		return new LevelFilterLogger(level, new PrefixLogger(nameString, new TimestampLogger(new ConsoleLogger())));
	}
}
