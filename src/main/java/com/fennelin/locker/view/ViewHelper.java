/*
 * Reads and sets a view's translationX and x in one of two ways. When AnimatorProxy.NEEDS_PROXY is
 * true, calls go through an AnimatorProxy wrapper of the view; otherwise they go to the View's own
 * properties through HoneycombImpl.
 */
package com.fennelin.locker.view;

import com.nineoldandroids.view.animation.AnimatorProxy;
import android.annotation.SuppressLint;
import android.view.View;

public final class ViewHelper {

    public static float getTranslationX(View view) {
        return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getTranslationX() : HoneycombImpl.getTranslationX(view);
    }

    public static void setTranslationX(View view, float translationX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationX(translationX);
        } else {
            HoneycombImpl.setTranslationX(view, translationX);
        }
    }

    public static float getX(View view) {
        return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getX() : HoneycombImpl.getX(view);
    }

    /**
     * Both branches take an absolute x; the proxy branch converts it through the wrapper, not
     * through View.setX.
     */
    public static void setX(View view, float x) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setX(x);
        } else {
            HoneycombImpl.setX(view, x);
        }
    }

    /**
     * Holds the direct View property calls that are reached only when no proxy is needed, which is
     * why the NewApi lint warning is suppressed.
     */
    @SuppressLint({"NewApi"})
    private static final class HoneycombImpl {
        static float getTranslationX(View view) {
            return view.getTranslationX();
        }

        static void setTranslationX(View view, float translationX) {
            view.setTranslationX(translationX);
        }

        static float getX(View view) {
            return view.getX();
        }

        static void setX(View view, float x) {
            view.setX(x);
        }
    }
}
