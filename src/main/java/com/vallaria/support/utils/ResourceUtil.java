/*
 * Looks up view ids and strings by resource name at runtime, through Resources.getIdentifier in
 * the context's own package.
 */
package com.vallaria.support.utils;

import android.content.Context;

/**
 * Finds resources by name in the package of the given context, so the library needs no R class of
 * the app that uses it.
 */
public class ResourceUtil {

    /**
     * Returns 0 when no id resource of that name exists, as getIdentifier does.
     */
    public static int findViewIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Returns "" when there is no string resource of that name.
     */
    public static String findStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
