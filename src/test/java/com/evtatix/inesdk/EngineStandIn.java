package com.evtatix.inesdk;

import com.evtatix.inesdk.monitor.TrafficCounter;

/**
 * For tests: the VPN engine cannot be had (INEService's tunnel processes have no command lines, see
 * the README), so a connect ends in 3006. This puts the bound INEService where its start2 leaves it
 * once the engine runs (traffic counter, keep-alive port, state 2) and reports the connected state
 * to the controller's callback as the service does.
 */
public final class EngineStandIn {

    private EngineStandIn() {
    }

    public static void connected(INEService service) {
        service.helper = new TrafficCounter();
        INE.getInstance().setListener(service);
        INE.getInstance().findFreePort();
        // The state is set before the broadcast, so a callback that reads the service already sees
        // state 2.
        service.connectState = 2;
        service.broadcastCode(2, null);
    }
}
