/*
 * Callback that receives each amplitude value the audio level monitor reports.
 */
package com.selmelia.tutormobile_android.util;

public interface AmplitudeListener {
    void onAmplitudeChanged(double amplitude);
}
