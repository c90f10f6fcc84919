/*
 * Plain stand-in for MyTracker's configuration (see MyTracker.java). Called members only.
 */
package com.my.tracker;

public class MyTrackerConfig {
    private int bufferingPeriod;
    private int forcingPeriod;

    public MyTrackerConfig setBufferingPeriod(int seconds) {
        bufferingPeriod = seconds;
        return this;
    }

    public MyTrackerConfig setForcingPeriod(int seconds) {
        forcingPeriod = seconds;
        return this;
    }
}
