package com.ralviren.deviceinfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * This machine's addresses, read from its network interfaces.
 */
public class Utils {

    /**
     * The first address that is not a loopback one, IPv4 or IPv6; "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    String text = address.getHostAddress();
                    boolean isIPv4 = text.indexOf(':') < 0;
                    if (!address.isLoopbackAddress() && isIPv4 == useIPv4) {
                        // An IPv6 address loses its zone suffix ("%wlan0").
                        int zone = text.indexOf('%');
                        return zone < 0 ? text : text.substring(0, zone);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The hardware address of the named interface (of the first that has one when the name is
     * null), as "AA:BB:CC:DD:EE:FF"; "" when there is none.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = face.getHardwareAddress();
                if ((interfaceName == null || face.getName().equalsIgnoreCase(interfaceName)) && mac != null) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return text.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
