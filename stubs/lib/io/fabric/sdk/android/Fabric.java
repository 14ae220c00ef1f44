/*
 * Stand-in for Fabric's SDK starter, an outside analytics service that is not rebuilt: it only
 * keeps the kits it was started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric
{
    /** What a Fabric kit is. */
    public interface Kit
    {
    }

    private static List<Kit> kits = Collections.emptyList();

    /**
     * Returns nothing; Fabric's returns the started Fabric instance.
     */
    public static void with(Context context, Kit... started)
    {
        kits = Arrays.asList(started);
    }

    public static boolean isInitialized()
    {
        return !kits.isEmpty();
    }
}
