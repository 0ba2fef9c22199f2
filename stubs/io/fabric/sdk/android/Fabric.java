// Stand-in for Fabric (io.fabric.sdk.android), which no registry here serves: it starts the kits it is given
// by logging them; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Real Fabric keeps one shared instance, but this stub returns a new object on every call.
     */
    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
