/*
 * Stand-in for Firebase Performance Monitoring (the cloud is not reached here): instrument returns
 * the connection it is given, unchanged.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
