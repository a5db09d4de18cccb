package com.fennelin.locker.view;

import android.annotation.SuppressLint;
import android.view.View;

public final class ViewHelper {

    public static float getTranslationX(View view) {
        return ViewFlags.NEEDS_PROXY ? ViewFlags.wrap(view).getTranslationX() : HoneycombImpl.getTranslationX(view);
    }

    public static void setTranslationX(View view, float translationX) {
        if (ViewFlags.NEEDS_PROXY) {
            ViewFlags.wrap(view).setTranslationX(translationX);
        } else {
            HoneycombImpl.setTranslationX(view, translationX);
        }
    }

    public static float getX(View view) {
        return ViewFlags.NEEDS_PROXY ? ViewFlags.wrap(view).getX() : HoneycombImpl.getX(view);
    }

    public static void setX(View view, float x) {
        if (ViewFlags.NEEDS_PROXY) {
            ViewFlags.wrap(view).setX(x);
        } else {
            HoneycombImpl.setX(view, x);
        }
    }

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
