/*
 * Keeps one full-screen overlay window per process, tied to the Activity passed on the first
 * getInstance call, and lets a caller swap the view it shows and add or remove it. The attached
 * flag records whether the window manager currently holds the view, so show adds at most once and
 * hide removes only what was added.
 */
package com.fennelin.locker;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

public class OverlayWindow {
    private Activity activity;
    private View overlayView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private static OverlayWindow instance;
    private boolean attached;

    /**
     * Later calls return the existing instance and ignore their Activity argument until
     * clearInstance resets it.
     */
    public static synchronized OverlayWindow getInstance(Activity activity) {
        if (instance == null) {
            instance = new OverlayWindow(activity);
        }
        return instance;
    }

    private OverlayWindow(Activity activity) {
        this.activity = activity;
        initLayoutParams();
    }

    private void initLayoutParams() {
        attached = false;
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The params are built once and reused for every addView, so a change here applies to each
        // later show.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
    }

    /**
     * Attaches the view that is set; with none set there is nothing to show.
     */
    public synchronized void show() {
        if (overlayView != null && !attached) {
            windowManager.addView(overlayView, layoutParams);
            attached = true;
        }
    }

    /**
     * attached is cleared even when nothing was removed, leaving the object ready for the next
     * show.
     */
    public synchronized void hide() {
        if (windowManager != null && attached) {
            windowManager.removeView(overlayView);
        }
        attached = false;
    }

    public synchronized void setView(View view) {
        // The view on screen is removed first, so hide never removes one that was not added.
        hide();
        overlayView = view;
    }

    /**
     * Only the static reference is dropped; a view still attached stays in the window manager, so
     * hide must run first to take it off screen.
     */
    public void clearInstance() {
        instance = null;
    }
}
