// Plain stand-in for a Firebase Performance trace: starting and stopping it records nothing.
package com.google.firebase.perf.metrics;

public class Trace {
    public void start() {
    }

    public void stop() {
    }
}
