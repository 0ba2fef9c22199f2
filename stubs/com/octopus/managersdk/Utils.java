// Stand-in for the Octopus manager SDK's Utils (com.octopus.managersdk), which no registry here serves:
// the token is kept in the app's SharedPreferences; the sync adapter starts nothing remote, it logs the request.
package com.octopus.managersdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Utils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("octopus_sdk", Context.MODE_PRIVATE);
    }

    public static void setToken(Context context, String token) {
        preferences(context).edit().putString("token", token).apply();
    }

    public static void startSyncAdapter(Context context) {
        Log.d("Octopus", "sync requested for token " + preferences(context).getString("token", null));
    }
}
