// Stand-in for the ShareTrace SDK (cn.net.shoot.sharetracesdk): receives the install trace.
package cn.net.shoot.sharetracesdk;

public interface ShareTraceInstallListener {
    void onInstall(AppData appData);

    void onError(int code, String message);
}
