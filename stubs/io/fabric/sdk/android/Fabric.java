/*
 * Stand-in for the crash reporter's Fabric entry point (no registry serves it).
 * It keeps the kits it is given and writes their start to the Android log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> KITS = new ArrayList<>();

    public static synchronized void with(Context context, Kit... kits) {
        KITS.addAll(Arrays.asList(kits));
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
