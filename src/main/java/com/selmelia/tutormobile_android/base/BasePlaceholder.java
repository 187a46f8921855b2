/*
 * Declares an empty package-private class that has no members.
 */
package com.selmelia.tutormobile_android.base;

class BasePlaceholder {

}
