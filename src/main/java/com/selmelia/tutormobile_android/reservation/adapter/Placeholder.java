package com.selmelia.tutormobile_android.reservation.adapter;

/**
 * Empty package-private class with no members, fields or behaviour.
 */
class Placeholder {}
