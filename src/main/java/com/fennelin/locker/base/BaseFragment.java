/*
 * Base for top-level fragments that take LockerService from a FragmentHost activity. While
 * started, each one registers itself with the host as the service listener and reads the current
 * service. It calls onServiceReady at once if the service is already present. A later setService
 * push triggers onServiceReady only while the view exists. Stopping unregisters from the host.
 */
package com.fennelin.locker.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.service.LockerService;

public abstract class BaseFragment extends Fragment implements ServiceListener {

    protected LockerService lockerService;
    protected FragmentHost host;

    /**
     * Set in onCreateView and cleared in onDestroyView; setService uses it to decide whether to
     * call onServiceReady.
     */
    boolean viewCreated;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentHost) {
            host = (FragmentHost) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (host != null) {
            // Registering before reading the service means a connection that completes afterwards
            // still reaches this fragment through setService.
            host.registerListener(this);
            lockerService = host.getLockerService();
            if (lockerService != null) {
                onServiceReady();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (host != null) {
            // Called on stop; pairs with the registerListener call in onStart.
            host.unregisterListener();
        }
    }

    @Override
    public void setService(LockerService service) {
        lockerService = service;
        // Unlike BaseChildFragment this gates on the view, not on being started, so a service
        // pushed after onDestroyView is stored without a callback.
        if (lockerService != null && viewCreated) {
            onServiceReady();
        }
    }

    @Override
    public void unsetService() {
        lockerService = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }


}
