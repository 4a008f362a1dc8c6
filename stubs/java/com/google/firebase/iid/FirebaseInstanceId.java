// Stand-in for Firebase Instance ID (com.google.firebase.iid): gives this device's push token. The
// token is made on the device (a random UUID) and stays the same for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instancia;

    private final String token;

    private FirebaseInstanceId() {
        token = "dispositivo-" + UUID.randomUUID().toString();
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instancia == null)
            instancia = new FirebaseInstanceId();
        return instancia;
    }

    public String getToken() {
        return token;
    }
}
