/*
 * Network helpers: finding a non-loopback local IP address, turning a parameter map into a
 * shortened key=value string, and reading and classifying the active connection type.
 * getNetworkType yields a ConnectivityManager type constant or -1, which the three boolean checks
 * and getNetworkTypeName then interpret. No state is kept between calls.
 */
package com.ixvivio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;

public class NetworkUtils {

    /**
     * 取得局域网IP地址
     */
    public static String getLocalIpAddress(){
        // Returns the first non-loopback address in enumeration order. That address may be IPv4 or
        // IPv6 and may belong to any interface, because the code checks neither the interface
        // state nor the address family.
        try{
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface intf = en.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();){
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress()){
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }catch (SocketException ex){

        }catch (Exception e){

        }
        // Reached when no address qualifies or when anything threw, including a null interface
        // enumeration caught as an Exception; callers cannot tell these cases apart.
        return null;
    }

    /**
     * 将参数转换为HTTP参数
     */
    public static String formatMapParams(Map<String, String> params){
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value=entry.getValue();
            // Entries with a null value are skipped, key included, and "&" is added only between
            // entries that are written.
            if(value!=null) {
                if(builder.length()>0){
                    builder.append("&");
                }
                builder.append(entry.getKey())
                        .append("=");
                // A value over 100 characters keeps its first and last 50 characters around the "
                // ...... " marker, e.g. a 120-character value keeps characters 0-49, then the
                // marker, then characters 70-119.
                if (value.length() > 100) {
                    builder.append(value.substring(0, 50));
                    builder.append(" ")
                            .append("......")
                            .append(" ");
                    builder.append(value.substring(value.length() - 50, value.length()));
                } else {
                    builder.append(value);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 获得当前联网方式，无网络时返回 -1
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which is mapped to
        // -1.
        return activeNetInfo == null ? -1 : activeNetInfo.getType();
    }

    /**
     * Takes a value from getNetworkType; -1 and every type other than TYPE_MOBILE give false, and
     * the two checks below work the same way for their own type.
     */
    public static boolean isMobileNetwork(int currentNetType) {
        switch (currentNetType) {
            case ConnectivityManager.TYPE_MOBILE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isWIFINetwork(int currentNetType) {
        switch (currentNetType) {
            case ConnectivityManager.TYPE_WIFI:
                return true;
            default:
                return false;
        }
    }

    public static boolean isBluetoothNetwork(int currentNetType) {
        switch (currentNetType) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                return true;
            default:
                return false;
        }
    }

    public static String getNetworkTypeName(int currentNetType) {
        // Maps -1 and the listed ConnectivityManager constants to labels; any other value,
        // including types not listed here, gives "Unknown".
        return (currentNetType == -1) ? "None"
                : (currentNetType == ConnectivityManager.TYPE_WIFI) ? "WIFI"
                : (currentNetType == ConnectivityManager.TYPE_MOBILE) ? "Mobile"
                : (currentNetType == ConnectivityManager.TYPE_BLUETOOTH) ? "Bluetooth"
                : (currentNetType == ConnectivityManager.TYPE_DUMMY) ? "Dummy"
                : (currentNetType == ConnectivityManager.TYPE_ETHERNET) ? "Ethernet"
                : (currentNetType == ConnectivityManager.TYPE_MOBILE_DUN) ? "MobileDUM"
                : (currentNetType == ConnectivityManager.TYPE_MOBILE_HIPRI) ? "MobileHIPRI"
                : (currentNetType == ConnectivityManager.TYPE_MOBILE_MMS) ? "MobileMMS"
                : (currentNetType == ConnectivityManager.TYPE_MOBILE_SUPL) ? "MobileSUPL"
                : (currentNetType == ConnectivityManager.TYPE_VPN) ? "VPN"
                : (currentNetType == ConnectivityManager.TYPE_WIMAX) ? "WIMAX"
                : "Unknown";
    }
}
