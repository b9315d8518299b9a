package com.evtatix.inesdk;

import java.util.TimerTask;

/**
 * Runs once a second while the service's helper exists. It refreshes the rates, then broadcasts
 * the receive and send rate texts, two empty strings, the send and receive totals, and the send
 * and receive counters. It does nothing while helper is null.
 */
class StatusPollTask extends TimerTask {
	final ServiceStub serviceStub;

	StatusPollTask(ServiceStub serviceStub) {
		this.serviceStub = serviceStub;
	}

	@Override
	public void run() {
        if (serviceStub.service.helper!=null) {
            serviceStub.service.helper.updateRates();
            serviceStub.service.broadcastTraffic(serviceStub.service.helper.getRxRateText(), serviceStub.service.helper.getTxRateText(),"","",
                    serviceStub.service.helper.getSendTotal(),serviceStub.service.helper.getRecvTotal(),serviceStub.service.helper.getSendCounter(),serviceStub.service.helper.getRecvCounter());
        }
	}
}
