/*
 * Callbacks a FragmentHost uses to push LockerService into a fragment, withdraw it, or signal that
 * it is ready.
 */
package com.fennelin.locker.base;

import com.fennelin.locker.service.LockerService;

public interface ServiceListener {
    void onServiceReady();
    void unsetService();
    void setService(LockerService service);
}
