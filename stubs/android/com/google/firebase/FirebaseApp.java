// Stand-in for the push/sign-in service's app entry (not served here): nothing to set up.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        FirebaseInstanceId.getInstance().context = context.getApplicationContext();
        return new FirebaseApp();
    }
}
