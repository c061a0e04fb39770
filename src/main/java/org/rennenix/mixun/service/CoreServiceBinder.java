/*
 * Binder for CoreService whose peer operations start or stop MiXunService through the base
 * context, reached through codes 1 and 2 of StrongServiceStub.
 */
package org.rennenix.mixun.service;

import android.content.Intent;

class CoreServiceBinder extends StrongServiceStub {
    final CoreService service;

    CoreServiceBinder(CoreService service) {
        this.service = service;
    }

    @Override
    public void stopPeer() {
        Intent bind = new Intent(service.getBaseContext(), MiXunService.class);
        service.getBaseContext().stopService(bind);
    }

    @Override
    public void startPeer() {
        Intent bind = new Intent(service.getBaseContext(), MiXunService.class);
        service.getBaseContext().startService(bind);
    }
}
