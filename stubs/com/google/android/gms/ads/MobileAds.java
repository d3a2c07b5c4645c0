/*
 * Stand-in for the ad SDK (not served here): the SDK's initialisation; it reports complete at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import q2.b_2;
import q2.c_2;

public class MobileAds {
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
