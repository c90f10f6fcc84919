/*
 * Plain stand-in for Firebase's instance id result (see FirebaseInstanceId.java).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
