/*
 * A static helper that resolves a theme attribute through the context's theme, following
 * references, and returns the resulting resource id.
 */
package com.chat.pintel.lockscreen.widget;

import android.content.Context;
import android.util.TypedValue;

public class Resources {
    
    private Resources() {
    }
    
    public static int resolveAttribute(Context context, int attr) {
        return resolveAttribute(context, attr, 0);
    }

    /**
     * Returns defaultValue when the theme does not define attr; the one-argument overload uses 0
     * as that default.
     */
    public static int resolveAttribute(Context context, int attr, int defaultValue) {
        TypedValue typedValue = new TypedValue();
        boolean result = context.getTheme().resolveAttribute(attr, typedValue, true);
        return result ? typedValue.resourceId : defaultValue;
    }
}
