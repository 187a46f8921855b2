/*
 * Forwards a call unchanged to the next logger only when its level is at least the minimum;
 * minimum 1 drops level 0.
 */
package com.alvanex.backend;

import com.alvanex.Logger;

public final class LevelFilterLogger implements Logger
{
	private final int minLevel;
	private final Logger next;
	
	public LevelFilterLogger(int minLevel, Logger next)
	{
		this.minLevel = minLevel;
		this.next = next;
	}
	
	@Override
	public void log(int level, String message, Throwable t, Object... args)
	{
		if (level >= minLevel)
		{
			next.log(level, message, t, args);
		}
	}
}
