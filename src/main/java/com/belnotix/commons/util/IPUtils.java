/*
 * Finds a non-loopback address on this machine's network interfaces and returns it as text, taking
 * the first one of the wanted family in the order the interfaces and their addresses are listed.
 */
package com.belnotix.commons.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class IPUtils {
    /**
     * The first local address that is not a loopback one, IPv4 or IPv6 as asked; "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String host = address.getHostAddress();
                        // An IPv6 text form may end in a zone after '%': fe80::1%eth0 gives
                        // fe80::1, while an IPv4 address has no '%' and is returned whole.
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (SocketException e) {
            // If the interfaces cannot be listed, the method goes on to the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
