// Stand-in for the GDT ad SDK: start-up call; the stand-in serves no ads, so there is nothing to set up.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}
