/*
 * Plain stand-in for MyTracker's user parameters (see MyTracker.java). Called members only.
 */
package com.my.tracker;

public class MyTrackerParams {
    private String customUserId;
    private int gender;

    public MyTrackerParams setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    public MyTrackerParams setGender(int gender) {
        this.gender = gender;
        return this;
    }
}
