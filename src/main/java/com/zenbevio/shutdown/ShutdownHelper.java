/*
 * Offers a static init entry point that accepts a Context and currently performs no work.
 */
package com.zenbevio.shutdown;

import android.content.Context;

public class ShutdownHelper {
    public static void init(Context context) {}
}
