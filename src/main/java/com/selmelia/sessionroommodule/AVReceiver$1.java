/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selmelia.sessionroommodule;

class AVReceiver$1 {}
