// Stand-in for Google Play services' GoogleCloudMessaging: only the Instance ID scope constant is used.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
