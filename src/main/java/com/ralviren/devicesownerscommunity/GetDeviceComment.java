/*
 * Holds a device-comment response: a list of entries, each pairing a device id with its comment
 * text.
 */
package com.ralviren.devicesownerscommunity;

import java.util.List;

public class GetDeviceComment {
    public List<DeviceComment> getdevicecomment;

    public static class DeviceComment {
        public int deviceid;
        public String device_comment;
    }
}
