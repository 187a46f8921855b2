/*
 * Holds a class's begin, end and real end times as strings, plus a check-in status code.
 */
package com.obleno.common.data;

public class ClassTimeRange {
	public String begin;
	public String end;
	public String realEnd;

	public int checkInStatus;
}
