// Stand-in for Firebase Cloud Messaging's service base class: a message is handed to each service
// that the app's manifest registers for com.google.firebase.MESSAGING_EVENT, created on the
// application as its context.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {}

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /** The real SDK is handed the application by its init provider; here the process's own is read. */
    static void deliver(RemoteMessage message) {
        Application app = ActivityThread.currentApplication();
        if (app == null) return;
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                FirebaseMessagingService service =
                    (FirebaseMessagingService) app.getClassLoader().loadClass(info.serviceInfo.name).newInstance();
                service.attachBaseContext(app);
                service.onMessageReceived(message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + info.serviceInfo.name, e);
            }
        }
    }
}
