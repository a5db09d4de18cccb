/*
 * Binds this ActionBarActivity to LockerService in onCreate and keeps the result in lockerService
 * for subclasses. It unbinds in onDestroy. The ServiceConnection callbacks run when binding
 * completes or the connection drops. They call the empty hooks onServiceReady and onServiceLost,
 * which subclasses override. Resume and pause are also reported to StatManager for this activity.
 */
package com.fennelin.locker.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;

import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Utils;

public class BaseActionBarActivity extends ActionBarActivity {

    /**
     * Null until onServiceConnected has run, and null again after a disconnect, so subclass code
     * must check it before each use.
     */
    protected LockerService lockerService;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            lockerService = null;
            onServiceLost();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LockerService.LockerBinder, so binding here only works when
            // the service returns that binder type; any other type throws ClassCastException.
            lockerService = ((LockerService.LockerBinder) service).getService();
            // onServiceReady fires only for a non-null service, so subclasses can use
            // lockerService inside it without a check.
            if (lockerService != null) {
                onServiceReady();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.noOp();
        bindLockerService();
    }

    private void bindLockerService() {
        Intent intent = new Intent(this, LockerService.class);
        // BIND_AUTO_CREATE starts the service if needed, but the connection arrives
        // asynchronously, so lockerService is still null when onCreate returns.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindLockerService() {
        unbindService(serviceConnection);
    }

    protected void onServiceReady() {
    }

    protected void onServiceLost() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the same ServiceConnection instance passed to bindService, since Android matches
        // an unbind to its bind by that object.
        unbindLockerService();
    }

    @Override
    protected void onResume() {
        StatManager.getInstance().resumePage(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatManager.getInstance().pausePage(this);
        super.onPause();
    }
}
