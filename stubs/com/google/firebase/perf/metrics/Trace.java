// Stand-in for a Firebase Performance trace: keeps when it was last started and stopped (System.nanoTime).
package com.google.firebase.perf.metrics;

public class Trace {
    long startNanos, stopNanos;

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        stopNanos = System.nanoTime();
    }
}
