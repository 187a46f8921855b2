/*
 * Writes each call as one line to a PrintStream: label, message, then a space and comma-separated
 * parameters; a non-null error adds its text and up to three stack frames.
 */
package com.alvanex.backend;

import com.alvanex.Logger;

import java.io.PrintStream;

public final class ConsoleLogger implements Logger {
	private final PrintStream out;
	
	public ConsoleLogger() {
		this(System.out);
	}
	
	public ConsoleLogger(PrintStream out)
	{
		this.out = out;
	}
	
	@Override
	public synchronized void log(int level, String message, Throwable error, Object... params)
	{
		// The level indexes levelLabels directly, so it must be 0 to 3.
		out.print(levelLabels[level]);
		out.print(message);
		
		// print params, if provided
		if (params.length > 0)
		{
			out.print(" ");
			for (int i = 0, length = params.length; i < length; i++)
			{
				Object param = params[i];
				out.print(param);
				if (i < length - 1)
				{
					out.print(", ");
				}
			}
		}
		
		out.println();
		
		// print the error, if provided
		if (error != null)
		{
			// Also locking the stream keeps the error lines together against other code printing
			// under the stream's lock.
			synchronized (out)
			{
				out.println(error);
				
				StackTraceElement[] stackTrace = error.getStackTrace();
				
				// print only top three lines of stack trace
				int max = Math.min(3, stackTrace.length);
				for (int i = 0; i < max; i++)
				{
					out.print("\tat ");
					out.print(stackTrace[i]);
					out.println();
				}
			}
		}
		
		out.flush();
	}
}
