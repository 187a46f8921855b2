/*
 * Pairs the permission to enter a classroom with that class's details.
 */
package com.obleno.common.data;

public class ClassEntryResult {
	// 是否允許會員進入教室
	public boolean canEnter;

    public ClassDetail classInfo;

}
