package pt.iol.iolservice2.android.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public abstract class IPUtils {

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order, or "" when there is none or any exception occurs.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // Get network interfaces
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());

            // Loop through interfaces
            for (NetworkInterface intf : interfaces) {
                // Get all addresses on the interface
                List<InetAddress> inetAddresses =
                        Collections.list(intf.getInetAddresses());

                // Loop through the addresses
                for (InetAddress inetAddress : inetAddresses) {
                    // Skip loopback addresses
                    if (!inetAddress.isLoopbackAddress()) {
                        // Upper-cased, so IPv6 hex digits are returned in capitals.
                        String hostAddress = inetAddress.getHostAddress().toUpperCase();

                        // Determine if the address is IPv4
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(hostAddress);

                        if (useIPv4) {
                            if (isIPv4) return hostAddress;  // Return IPv4
                        } else {
                            if (!isIPv4) {
                                // IPv6 addresses can carry a zone suffix after '%', which is cut
                                // off; for example "FE80::1%WLAN0" becomes "FE80::1".
                                int delimiter = hostAddress.indexOf('%');
                                return delimiter < 0 ? hostAddress :
                                        hostAddress.substring(0, delimiter);  // Return IPv6
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Ignore exceptions
        }

        // Return empty string if no address is found
        return "";
    }
}
