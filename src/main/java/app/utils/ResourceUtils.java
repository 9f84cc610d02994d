/*
 * Static wrapper for Context.getString; an unknown id makes it throw Resources.NotFoundException.
 */
package app.utils;

import android.content.Context;

public class ResourceUtils {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
