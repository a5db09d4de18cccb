/*
 * Gives FragmentActivity subclasses the same LockerService binding as the ActionBarActivity base.
 * The service is bound on create and unbound on destroy. The connection callbacks store the
 * service in lockerService and forward readiness or loss to the overridable hooks. Page resume and
 * pause are reported to StatManager so each activity is recorded as a page.
 */
package com.fennelin.locker.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Utils;

public class BaseActivity extends FragmentActivity {

    /**
     * Filled only through the ServiceConnection below; it stays null between onCreate and the
     * asynchronous connect, and after the service disconnects.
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
            // The cast requires the service to hand back a LockerService.LockerBinder; getService
            // on it supplies the instance stored here.
            lockerService = ((LockerService.LockerBinder) service).getService();
            if (lockerService != null) {
                // Skipped when getService yields null, so the hook always sees a usable
                // lockerService.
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
        // With BIND_AUTO_CREATE the service is created on demand; results arrive later through
        // serviceConnection, not from this call.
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
        // Runs on every destroy, pairing with the single bind done in onCreate.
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
