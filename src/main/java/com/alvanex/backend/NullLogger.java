/*
 * Implements the logger contract by ignoring every call and its arguments.
 */
package com.alvanex.backend;

import com.alvanex.Logger;

public final class NullLogger implements Logger 
{
	@Override
	public void log(int level, String message, Throwable t, Object... args) {}
}
