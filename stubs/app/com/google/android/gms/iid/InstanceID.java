// Stand-in for Play services' InstanceID: hands on to the FirebaseInstanceId stand-in's token.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class InstanceID {

    private static final InstanceID instance = new InstanceID();

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
