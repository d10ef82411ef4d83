package com.aldabex.mobile.fortersdk.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** This class takes care of all network related info that the SDK collects. */
public abstract class NetworkUtils {
    /**
     * Public NetworkInterfaces data.
     *
     * @return JSON object holding the address data of each interface.
     */
    @NonNull
    public static JSONObject getInterfaceAddresses() {
        // Any failure, such as a null interface enumeration, discards everything gathered and
        // returns an empty object, never a partial one.
        try {
            JSONObject json = new JSONObject();

            // First, go over the interfaces
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();
                Enumeration<InetAddress> addresses = intf.getInetAddresses();

                // Skip if there are no inet addresses
                if (!addresses.hasMoreElements()) {
                    continue;
                }

                // get the intf name here, to not do it every iteration
                String name = intf.getDisplayName();

                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = addresses.nextElement();
                    JSONObject addrData = new JSONObject();
                    // getCanonicalHostName may do a reverse name lookup, so this loop can block on
                    // the network.
                    addrData.put("hostname", inetAddress.getCanonicalHostName());
                    addrData.put("addr", inetAddress.getHostAddress());
                    // A second address under the same name turns the entry into an array, so every
                    // address of an interface is kept.
                    json.accumulate(name, addrData);
                }
            }

            return json;
        } catch (Exception socketException) {
            return new JSONObject();
        }
    }

    /**
     * Proxy details.
     *
     * @return Array with host, port and comma separated exclusion list data.
     */
    @TargetApi(23)
    @Nullable
    public static String[] getProxySettings(@NonNull Context context) {
        // First, try the public API available on newer devices
        if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.N) {
            // The public proxy API needs API 24. A null default proxy or an exception falls
            // through to the reflective path instead of returning.
            try {
                ConnectivityManager cm =
                        (ConnectivityManager)
                                context.getSystemService(Context.CONNECTIVITY_SERVICE);
                ProxyInfo proxy = cm.getDefaultProxy();
                if (proxy != null) {
                    String[] settings = new String[3];
                    settings[0] = proxy.getHost();
                    settings[1] = String.valueOf(proxy.getPort());
                    settings[2] =
                            (proxy.getExclusionList() != null)
                                    ? HashUtils.join(proxy.getExclusionList(), ',')
                                    : "";

                    return settings;
                }
            } catch (Exception e) {
                // on error, continue to try workaround
            }
        }
        // The reflective fallback collapses every failure to null, so callers only ever see null
        // or a three-element array.
        try {
            try {
                Method getProxy = ConnectivityManager.class.getMethod("getProxy");
                ConnectivityManager cm =
                        (ConnectivityManager)
                                (context.getSystemService(Context.CONNECTIVITY_SERVICE));
                Object proxyProperties = getProxy.invoke(cm);
                // A null result from getProxy means no proxy is set.
                if (proxyProperties == null) {
                    return null;
                }
                return getProxyProperties(proxyProperties);
            } catch (NoSuchMethodException e) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fetch data from proxy object.
     *
     * @param proxyProperties property object holding the data.
     * @return Data if a host exists, null otherwise.
     */
    @SuppressLint("PrivateApi")
    @Nullable
    private static String[] getProxyProperties(@NonNull final Object proxyProperties)
            throws Exception {
        String[] arr = new String[3];
        Method methodGetHost;
        Method methodGetPort;
        Method methodGetExclusion;

        // If this class cannot be found, the exception propagates to the caller's outer catch and
        // becomes null.
        Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");

        methodGetHost = proxyPropertiesClass.getMethod("getHost");
        methodGetPort = proxyPropertiesClass.getMethod("getPort");
        methodGetExclusion = proxyPropertiesClass.getMethod("getExclusionList");

        arr[0] = (String) methodGetHost.invoke(proxyProperties);
        // A null boxed port would become the text "null" here.
        arr[1] = String.valueOf(methodGetPort.invoke(proxyProperties));
        // The exclusion list is cast as a single String, not joined like the public-API path.
        arr[2] = (String) methodGetExclusion.invoke(proxyProperties);

        // Only the host decides validity; port and exclusions are not checked.
        if (arr[0] != null) {
            return arr;
        }
        return null;
    }

    /** @return the type of active network connection: WiFi, DATA, OFFLINE or FAILURE */
    @NonNull
    public static String getNetworkType(@NonNull Context context) {
        try {
            // Wi-Fi is checked first, so when both checks pass the result is "WiFi".
            if (com.aldabex.mobile.fortersdk.integrationkit.ConnectivityUtils.isWifiConnected(context))
                return "WiFi";
            else if (com.aldabex.mobile.fortersdk.integrationkit.ConnectivityUtils.isMobileConnected(
                    context)) return "DATA";
            // "OFFLINE" means neither check passed; "FAILURE" only when a check threw.
            return "OFFLINE";
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    /** @return true if there's an current active network connection */
    public static boolean isConnected(@NonNull final Context context) {
        boolean connected = false;

        try {
            String netInfo = getNetworkType(context);

            // Only "WiFi" and "DATA" count as connected; "OFFLINE" and "FAILURE" give false.
            if (netInfo.contains("WiFi") || netInfo.contains("DATA")) {
                connected = true;
            }
        } catch (Exception ignored) {
        }

        return connected;
    }

    /** @return whether active network is considered to be metered by the system */
    @SuppressLint({"MissingPermission", "NewApi"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String isMetered(@NonNull Context context) {
        try {
            // The result is the text "true" or "false", or "N/A" below API 16 or on any error,
            // including a missing service.
            if (DeviceUtils.getSdkInt() < Build.VERSION_CODES.JELLY_BEAN) return "N/A";
            ConnectivityManager conn =
                    (ConnectivityManager)
                            context.getApplicationContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return String.valueOf(conn.isActiveNetworkMetered());
        } catch (Exception ignored) {
            return "N/A";
        }
    }

    /** @return SSID of the Wi-Fi AP that is connected */
    @SuppressLint({"MissingPermission"})
    @NonNull
    public static String getWifiSsid(@NonNull Context context) {
        try {
            WifiManager wifi =
                    (WifiManager)
                            context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null SSID throws here and takes the same fallback as the unknown placeholder.
            String ssid = wifi.getConnectionInfo().getSSID();
            // The placeholder SSID is treated as a failure so the network type label is returned
            // instead.
            if (ssid.equals("<unknown ssid>")) throw new Exception();
            return ssid;
        } catch (Exception e) {
            return DeviceInfo.getNetworkTypeLabel(context);
        }
    }

    /**
     * Collect Wi-Fi configuration.
     *
     * <p>Wrapped in a try catch in order to prevent anything abnormal from failing this collector
     * from affecting others.
     *
     * @return JSONObject representation of the configuered Wi-Fi networks
     */
    @SuppressLint("MissingPermission")
    @TargetApi(26)
    public static JSONObject getWifiConfigurations(@NonNull Context context) {
        JSONObject allNetworks = new JSONObject();

        // The counters are only added when the collection finishes without an error.
        int validatedCounter = 0;
        int hiddenCounter = 0;
        int enterpriseCounter = 0;
        int customConfigCounter = 0;
        int meteredHintCounter = 0;
        int totalAssociations = 0;
        // The label lets a null network list break out of the try to the counter step, so an
        // absent list still yields an empty "networks" array with all counters at zero.
        collect:
        try {
            WifiManager wm =
                    (WifiManager)
                            context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            List<WifiConfiguration> networks = wm.getConfiguredNetworks();
            JSONArray networksArray = new JSONArray();
            // The array is attached before it is filled, so early returns still carry the networks
            // added so far.
            allNetworks.put("networks", networksArray);
            if (networks == null) break collect;

            // Iterate one time over all the properties and collect their "field" object.
            // If we failed to get one or more, continue working with the rest.

            Field creatorNameObj = null;
            Field modifierNameObj = null;
            Field validatedObj = null;
            Field defaultGwObj = null;
            Field numAssociationObj = null;
            Field meteredHintObj = null;

            // Each field is looked up once outside the loop; a field that cannot be found stays
            // null and its key is left out of every network.
            try {
                creatorNameObj = WifiConfiguration.class.getField("creatorName");
            } catch (Throwable ignored) {
            }

            try {
                modifierNameObj = WifiConfiguration.class.getField("lastUpdateName");
            } catch (Throwable ignored) {
            }

            try {
                validatedObj = WifiConfiguration.class.getField("validatedInternetAccess");
            } catch (Throwable ignored) {
            }

            try {
                defaultGwObj = WifiConfiguration.class.getField("defaultGwMacAddress");
            } catch (Throwable ignored) {
            }

            try {
                numAssociationObj = WifiConfiguration.class.getField("numAssociation");
            } catch (Throwable ignored) {
            }

            try {
                meteredHintObj = WifiConfiguration.class.getField("meteredHint");
            } catch (Throwable ignored) {
            }

            for (WifiConfiguration net : networks) {
                // Collect data and push it into the final object

                JSONObject networkObject = new JSONObject();
                // First - the SSID, must exist
                networkObject.put("ssid", net.SSID);

                // Hidden SSID
                if (net.hiddenSSID) {
                    hiddenCounter++;
                    networkObject.put("hidden", net.hiddenSSID);
                }

                // Enterprise
                if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The enterprise check needs API 18; a missing enterprise config or EAP method
                    // NONE is not flagged, and the key is written only when true.
                    boolean enterprise =
                            (net.enterpriseConfig != null
                                    && net.enterpriseConfig.getEapMethod()
                                            != WifiEnterpriseConfig.Eap.NONE);
                    if (enterprise) {
                        enterpriseCounter++;
                        networkObject.put("enterprise", enterprise);
                    }
                }

                // The per-network proxy is read only on API 26 and above.
                if (DeviceUtils.getSdkInt() > Build.VERSION_CODES.N_MR1) {

                    ProxyInfo proxy = net.getHttpProxy();
                    if (proxy != null) {
                        // The proxy array holds host, port as a number and joined exclusions;
                        // unlike getProxySettings, the port stays an int.
                        networkObject.put(
                                "proxy",
                                new JSONArray(
                                        Arrays.asList(
                                                proxy.getHost(),
                                                proxy.getPort(),
                                                (proxy.getExclusionList() != null)
                                                        ? HashUtils.join(
                                                                proxy.getExclusionList(), ',')
                                                        : "")));
                    }
                }

                // Creator/modifier
                // Must execute each critical statement in a separate try catch as bad luck can do
                // bad stuff. A network is counted as custom only once.
                boolean creatorCounted = false;
                if (creatorNameObj != null) {
                    try {
                        // Creator values that are null, the literal "null" or the system uid
                        // string become null. JSONObject.put with a null value removes the key, so
                        // such networks have no "creator" entry.
                        String creatorValue = (String) creatorNameObj.get(net);
                        if (creatorValue == null
                                || "null".equals(creatorValue)
                                || "android.uid.system:1000".equals(creatorValue)) {
                            creatorValue = null;
                        } else {
                            customConfigCounter++;
                            creatorCounted = true;
                        }
                        networkObject.put("creator", creatorValue);

                    } catch (Throwable ignored) {
                    }
                }
                if (modifierNameObj != null) {
                    try {
                        String modifierValue = (String) modifierNameObj.get(net);
                        if (modifierValue == null
                                || "null".equals(modifierValue)
                                || "android.uid.system:1000".equals(modifierValue)) {
                            modifierValue = null;
                        } else {
                            // A network counts as custom at most once; e.g. a non-system creator
                            // and a non-system modifier add 1, not 2.
                            if (!creatorCounted) customConfigCounter++;
                        }
                        networkObject.put("lastModifier", modifierValue);
                    } catch (Throwable ignored) {
                    }
                }
                // Validated
                if (validatedObj != null) {
                    try {
                        boolean validated = validatedObj.getBoolean(net);
                        networkObject.put("validated", validated);
                        if (validated) validatedCounter++;
                    } catch (Throwable ignored) {
                    }
                }

                // Default gateway
                if (defaultGwObj != null) {
                    try {
                        String defaultGw = (String) (defaultGwObj.get(net));
                        // The literal "null" is normalised so it is dropped like a real null.
                        if ("null".equals(defaultGw)) defaultGw = null;
                        networkObject.put("defaultGatewayMac", defaultGw);
                    } catch (Throwable ignored) {
                    }
                }

                // Security.
                JSONArray keyManagement = new JSONArray();
                // If key management cannot be read, the method returns at once: this network is
                // not added and no counters are written.
                try {
                    // Bit idx of allowedKeyManagement matches KeyMgmt.strings[idx]; e.g. bits 1
                    // and 3 set list strings[1] and strings[3].
                    for (int idx = 0;
                            idx < WifiConfiguration.KeyMgmt.strings.length;
                            idx++) {
                        if (!net.allowedKeyManagement.get(idx)) {
                            continue;
                        }

                        keyManagement.put(WifiConfiguration.KeyMgmt.strings[idx]);
                    }
                    networkObject.put("security", keyManagement);
                } catch (Throwable t) {
                    // Stop collecting if the key management info can't be read
                    return allNetworks;
                }

                // Number of associations.
                if (numAssociationObj != null) {
                    try {
                        int numAssociations = numAssociationObj.getInt(net);
                        // This total sums the association counts of all networks read.
                        totalAssociations += numAssociations;
                        networkObject.put("associations", numAssociations);
                    } catch (Throwable ignored) {
                    }
                }

                // Metered hint
                if (meteredHintObj != null) {
                    try {
                        boolean isMetered = meteredHintObj.getBoolean(net);
                        // Only a true hint is written and counted; false leaves the key out.
                        if (isMetered) {
                            meteredHintCounter++;
                            networkObject.put("meteredHint", isMetered);
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // finally, add this config to the array
                networksArray.put(networkObject);
            }
        } catch (Throwable t) {
            // On an unexpected error, return what was collected so far without the counters
            return allNetworks;
        }

        // Populate the collected counters
        try {
            // The counters are reached only after the loop completes or the list was null; every
            // early return skips them.
            allNetworks.put("validatedNetwork", validatedCounter);
            allNetworks.put("hidden", hiddenCounter);
            allNetworks.put("enterprise", enterpriseCounter);
            allNetworks.put("custom", customConfigCounter);
            allNetworks.put("meteredHint", meteredHintCounter);
            allNetworks.put("associations", totalAssociations);
        } catch (Throwable ignored) {
        }

        return allNetworks;
    }
}
