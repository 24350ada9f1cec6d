package com.pelvonor.common.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.log.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * Host resolution for the API and file servers. The server domains are the app's own setting
 * (PreferenceManager domain / file domain, refreshed from user/info "domain|file_domain");
 * DOMAIN and FILE_DOMAIN hold the ones in use. Hosts are resolved by the system DNS; resolved
 * addresses are kept per host so that lookups during a network change still answer.
 */
public class HttpDns implements Dns {
    private static final String TAG = "HttpDns";

    /** API base url in use, for example "http://host:port/". */
    public static String DOMAIN = "";
    /** File (asset) base url in use. */
    public static String FILE_DOMAIN = "";

    /** Resolution goes through the system resolver. */
    public static boolean isSystemDns = true;

    /** Hosts of the API and file domains. */
    public static String[] TRUE_API_DOMAINS = new String[]{"", ""};
    public static String[] TRUE_ASSET_DOMAINS = new String[]{"", ""};

    /** Host to resolved address. */
    public static Map<String, String> mApiAddrMap = new ConcurrentHashMap<>();
    public static Map<String, String> mAssetAddrMap = new ConcurrentHashMap<>();

    /** When the last resolution ran, in ms. */
    public static long apiTime;
    public static long assetTime;

    private static HttpDns instance;

    private boolean inited;

    public static synchronized HttpDns getInstance() {
        if (instance == null) {
            instance = new HttpDns();
        }
        return instance;
    }

    public void init(Context context, String channel) {
        getDefaultDomain();
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Takes the domains from the settings when none is in use yet.
     */
    public void getDefaultDomain() {
        if (TextUtils.isEmpty(DOMAIN)) {
            DOMAIN = PreferenceManager.getInstance().getDomain();
        }
        if (TextUtils.isEmpty(FILE_DOMAIN)) {
            FILE_DOMAIN = PreferenceManager.getInstance().getFileDomain();
            if (TextUtils.isEmpty(FILE_DOMAIN)) {
                FILE_DOMAIN = DOMAIN;
            }
        }
        TRUE_API_DOMAINS[0] = hostOf(DOMAIN);
        TRUE_ASSET_DOMAINS[0] = hostOf(FILE_DOMAIN);
    }

    public void getApiIp(int index) {
        getDefaultDomain();
        apiTime = System.currentTimeMillis();
        resolve(TRUE_API_DOMAINS, index, mApiAddrMap);
    }

    public void getAssetIp(int index) {
        getDefaultDomain();
        assetTime = System.currentTimeMillis();
        resolve(TRUE_ASSET_DOMAINS, index, mAssetAddrMap);
    }

    private void resolve(String[] hosts, int index, Map<String, String> map) {
        if (index < 0 || index >= hosts.length || TextUtils.isEmpty(hosts[index])) {
            return;
        }
        final String host = hosts[index];
        new Thread(() -> {
            try {
                map.put(host, InetAddress.getByName(host).getHostAddress());
            } catch (Exception e) {
                Log.w(TAG, "resolve " + host + ": " + e.getMessage());
            }
        }, "HttpDns").start();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            String ip = mApiAddrMap.get(hostname);
            if (ip == null) {
                ip = mAssetAddrMap.get(hostname);
            }
            if (ip == null) {
                throw e;
            }
            return new ArrayList<>(Arrays.asList(InetAddress.getAllByName(ip)));
        }
    }

    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
