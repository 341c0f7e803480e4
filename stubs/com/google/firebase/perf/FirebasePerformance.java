// Plain stand-in for Firebase Performance Monitoring: its traces record nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static FirebasePerformance instance;

    public static FirebasePerformance getInstance() {
        if (instance == null) instance = new FirebasePerformance();
        return instance;
    }

    /**
     * The name is ignored.
     */
    public Trace newTrace(String name) {
        return new Trace();
    }
}
