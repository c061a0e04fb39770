/*
 * Binder for MiXunService whose peer operations start or stop CoreService through the base
 * context, reached through codes 1 and 2 of StrongServiceStub.
 */
package org.rennenix.mixun.service;

import android.content.Intent;

class MiXunServiceBinder extends StrongServiceStub {
    final MiXunService service;

    MiXunServiceBinder(MiXunService service) {
        this.service = service;
    }

    @Override
    public void stopPeer() {
        Intent bindToCore = new Intent(service.getBaseContext(), CoreService.class);
        service.getBaseContext().stopService(bindToCore);
    }

    @Override
    public void startPeer() {
        Intent bindToCore = new Intent(service.getBaseContext(), CoreService.class);
        service.getBaseContext().startService(bindToCore);
    }
}
