// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service the app extends
// to receive pushes. Nothing delivers pushes here; a run plays Google's push service by calling
// onMessageReceived / onNewToken on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
