/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selmelia.tutormobile_android.reservation;

class ReservationPlaceholder {
}
