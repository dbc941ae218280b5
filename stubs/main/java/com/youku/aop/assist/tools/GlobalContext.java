/*
 * Stand-in for the maker's aop tools' GlobalContext: the running Application, found through
 * ActivityThread.currentApplication().
 */
package com.youku.aop.assist.tools;

import android.content.Context;

public class GlobalContext {
    public static Context getContext(ClassLoader loader) {
        try {
            return (Context) Class.forName("android.app.ActivityThread", true, loader)
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
