/*
 * Stores itself in a static field from onCreate, so getInstance() returns null until the
 * application has been created.
 */
package com.selmelia.tutormobile_android.base;

import android.app.Application;

/**
 * The application; it keeps itself reachable for code that has no context of its own.
 */
public class TutorApp extends Application {

    private static TutorApp instance;

    public static TutorApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
