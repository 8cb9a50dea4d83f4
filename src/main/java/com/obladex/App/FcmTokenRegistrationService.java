package com.obladex.App;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Started by AppMainActivity on every resume. Fetches this device's FCM token and logs it, the
 * same way AppMainActivity.getFCM does; offline the request fails and only a warning is logged.
 */
public class FcmTokenRegistrationService extends IntentService {

    public FcmTokenRegistrationService() {
        super("FcmTokenRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("Fetching FCM", "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            Log.d("Fetching FCM", task.getResult());
                        }
                    });
        } catch (Exception e) {
            Log.w("Fetching FCM", "Firebase is not available", e);
        }
    }
}
