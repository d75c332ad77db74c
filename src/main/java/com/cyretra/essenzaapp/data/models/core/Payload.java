package com.cyretra.essenzaapp.data.models.core;

/**
 * What the API answers for this device; field names are the JSON keys.
 */
public class Payload {
    private Device Device;
    private PartnerClient PartnerClient;

    public Device getDevice() {
        return Device;
    }

    public PartnerClient getPartnerClient() {
        return PartnerClient;
    }

    /**
     * Lets the device returned by a roles update replace the one in the payload.
     */
    public void setDevice(Device device) {
        Device = device;
    }
}
