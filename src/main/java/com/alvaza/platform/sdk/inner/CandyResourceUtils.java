/*
 * Resolves resource ids at runtime with Resources.getIdentifier against the host app's package
 * name, so SDK layouts, ids, styles, drawables, strings and dimensions are found by name. Each
 * typed helper only fixes the resource type it asks for.
 */
package com.alvaza.platform.sdk.inner;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app's package, so no R class is needed.
 */
public class CandyResourceUtils {

    /**
     * Returns 0 when no resource with that name and type exists. The id helpers pass that 0 on,
     * while getString and getDimensionPixelSize then throw Resources.NotFoundException.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDimensionPixelSize(Context context, String name) {
        return context.getResources().getDimensionPixelSize(getIdentifier(context, name, "dimen"));
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
