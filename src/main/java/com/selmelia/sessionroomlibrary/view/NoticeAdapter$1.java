/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selmelia.sessionroomlibrary.view;

class  NoticeAdapter$1 {}
