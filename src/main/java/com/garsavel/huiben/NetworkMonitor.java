/*
 * Watches connectivity and turns system network events into onAvailable/onDisconnect calls on one
 * registered INetworkStateCallback, and rates network quality from recognition times. Below API 21
 * a connectivity broadcast receiver is used; from API 21 a ConnectivityManager.NetworkCallback is
 * used, which drops repeated announcements of the same network and losses of older networks.
 * registerNetMonitor must come before any events arrive, and unregisterNetMonitor clears the
 * callback and the remembered network. checkNetStatus keeps a short record of recent recognition
 * times and sorts each new time into normal, unstable or bad.
 */
package com.garsavel.huiben;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.garsavel.huiben.utils.Logger;
import com.dravaren.basesdk.common.LimitQueue;

public class NetworkMonitor {
    private static final String TAG = NetworkMonitor.class.getSimpleName();

    private static final int NET_BAD_TIME_THRESHOLD = 5000;
    private static final int NET_UNSTABLE_TIME_THRESHOLD = 2000;
    private static final int NET_POOR_TIME_THRESHOLD = 10000;
    private static final int PER_SECOND = 1000;

    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_UNSTABLE = 2;
    public static final int STATUS_BAD = 3;
    public static final int STATUS_POOR = 4;

    private static final int RECOGNIZE_TIME_RECORD_NUM = 3;
    private static final int RECOGNIZE_TIME_UNSTABLE_NUM = 2;

    private Context mContext;
    private ConnectivityManager mConnectivityMgr;
    private INetworkStateCallback mStateCallback;
    private NetworkStateReceiver mNetStateReceiver;
    private NetworkStateCallback mNetStateCallback;
    private Network mAvailableNetwork;
    /**
     * Holds the most recent recognition times that are below the bad threshold, created with a
     * limit of RECOGNIZE_TIME_RECORD_NUM; it is emptied each time instability is reported.
     */
    private LimitQueue<Long> mRecognizeTimeQueue = new LimitQueue<>(RECOGNIZE_TIME_RECORD_NUM);

    public NetworkMonitor(@NonNull Context context) {
        mContext = context;
        mConnectivityMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The null checks stop a second receiver or callback from being registered, but a later call
     * still replaces mStateCallback.
     */
    public void registerNetMonitor(INetworkStateCallback stateCallback) {
        mStateCallback = stateCallback;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.getLogger().d(TAG + "register BroadcastReceiver");
            if (null == mNetStateReceiver) {
                mNetStateReceiver = new NetworkStateReceiver();
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(mNetStateReceiver, filter);
            }
        } else {
            Logger.getLogger().d(TAG + "register NetworkCallback");
            if (null == mNetStateCallback) {
                mNetStateCallback = new NetworkStateCallback();
                // A request built with no added settings, so the callback is not narrowed to any
                // one transport type.
                NetworkRequest request = new NetworkRequest.Builder().build();
                mConnectivityMgr.registerNetworkCallback(request, mNetStateCallback);
            }
        }
    }

    public void unregisterNetMonitor() {
        Logger.getLogger().d(TAG + "unregisterNetMonitor");
        mStateCallback = null;
        // Forgetting the network means the next onAvailable notifies again, even for the same
        // network.
        mAvailableNetwork = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mNetStateReceiver != null) {
                mContext.unregisterReceiver(mNetStateReceiver);
                mNetStateReceiver = null;
            }
        } else {
            if (mNetStateCallback != null) {
                mConnectivityMgr.unregisterNetworkCallback(mNetStateCallback);
                mNetStateCallback = null;
            }
        }
    }

    private boolean isEqualNetwork(Network network1, Network network2) {
        // Null on either side counts as different, so the first network seen after registration
        // always triggers onAvailable.
        return null != network1
                && null != network2
                && network1.equals(network2);
    }

    public boolean checkNetworkAvailable() {
        NetworkInfo netInfo = mConnectivityMgr.getActiveNetworkInfo();
        if (null == netInfo) {
            Logger.getLogger().d(TAG + "<checkNetworkAvailable> activeNetInfo is null");
            return false;
        }
        Logger.getLogger().d(TAG + "<checkNetworkAvailable> netInfo=" + netInfo);
        // Only the active network is checked; with no active network, the result is false.
        return netInfo.isConnected();
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // True only for an active Wi-Fi or mobile network; any other type, or no active network,
        // gives false.
        return activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean checkNetwork_21orNew(){
        boolean networkAvailable = false;
        Network networks[] = mConnectivityMgr.getAllNetworks();
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<networks.length; i++) {
            NetworkInfo info = mConnectivityMgr.getNetworkInfo(networks[i]);

            // The result is true if any network, not only the active one, reports connected.
            networkAvailable = networkAvailable || info.isConnected();
            Logger.getLogger().d(TAG + info.getTypeName() + " connected=" + info.isConnected());
        }

        return networkAvailable;
    }

    public int checkNetStatus(long elapsedTime) {
        Logger.getLogger().d(TAG + "<checkNetStatus> elapsedTime=" + elapsedTime);
        int netStatus;
        // A time at or above 5000 ms is BAD straight away, and because of the else-if it is never
        // added to the stability record.
        if (elapsedTime >= NET_BAD_TIME_THRESHOLD){
            netStatus = STATUS_BAD;
        } else if (!checkNetworkStable(elapsedTime)) {
            netStatus = STATUS_UNSTABLE;
        } else {
            netStatus = STATUS_NORMAL;
        }
        return netStatus;
    }

    private boolean checkNetworkStable(long elapsedTime) {
        if (null == mRecognizeTimeQueue) {
            return true;
        }
        // Example: after offers of 2500, 800 and 2100 the record holds two times of at least 2000
        // ms, so the network is reported unstable and the record is cleared; with 2500, 800, 900
        // it stays stable.
        mRecognizeTimeQueue.offer(elapsedTime);
        int unStableNum = 0;
        for (long recognizeTime: mRecognizeTimeQueue) {
            if (recognizeTime >= NET_UNSTABLE_TIME_THRESHOLD) {
                unStableNum++;
            }
        }
        Logger.getLogger().d(TAG + "<checkNetworkStable> queue:" + mRecognizeTimeQueue);
        if (unStableNum >= RECOGNIZE_TIME_UNSTABLE_NUM) {
            mRecognizeTimeQueue.clear();
            Logger.getLogger().d(TAG + "<checkNetworkStable> network is unstable");
            return false;
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            Logger.getLogger().d(TAG + "<onAvailable> network: " + network);
            super.onAvailable(network);
            // Repeated onAvailable for the network already remembered is ignored, so listeners get
            // one notification for each new network.
            if (!isEqualNetwork(network, mAvailableNetwork)) {
                mAvailableNetwork = network;
                // The callback is read into a local once so that an unregister that nulls the
                // field between the check and the call cannot cause a NullPointerException.
                INetworkStateCallback stateCallback = mStateCallback;
                if (stateCallback != null) {
                    stateCallback.onAvailable();
                }
            }
        }

        @Override
        public void onLost(Network network) {
            Logger.getLogger().d(TAG + "<onLost> network: " + network);
            super.onLost(network);
            boolean checkNetId = true;

            try {
                // No remembered network (none yet, or unregistered) parses as no id, like a bad one.
                int availableNetId = Integer.parseInt(String.valueOf(mAvailableNetwork));
                int lostNetId = Integer.parseInt(network.toString());
                // A loss is only acted on if the lost id is not lower than the current one; for
                // example, if network 101 is current and 100 is lost, checkNetId is false and no
                // disconnect is reported. If either parse fails, checkNetId stays true.
                checkNetId = (lostNetId >= availableNetId);
                Logger.getLogger().d(TAG + "<onLost> network: availableNetId = " + availableNetId);
                Logger.getLogger().d(TAG + "<onLost> network: lostNetId = " + lostNetId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            INetworkStateCallback stateCallback = mStateCallback;
            // A disconnect is reported only when no active network is connected, so losing one
            // network while another is still up stays silent.
            if (!checkNetworkAvailable()
                    && checkNetId
                    && stateCallback != null) {
                stateCallback.onDisconnect();
            }
        }

        @Override
        public void onUnavailable() {
            Logger.getLogger().d(TAG + "<onUnavailable>");
            super.onUnavailable();
        }
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        private final String TAG = NetworkStateReceiver.class.getSimpleName();

        public NetworkStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is reported without removing repeats, so a listener may get
            // onAvailable several times for one connection.
            if (checkNetworkAvailable()) {
                Logger.getLogger().d(TAG + "<onReceive> network available");
                if (mStateCallback != null) {
                    mStateCallback.onAvailable();
                }
            } else {
                Logger.getLogger().d(TAG + "<onReceive> network disconnect");
                if (mStateCallback != null) {
                    mStateCallback.onDisconnect();
                }
            }
        }
    }

    public interface INetworkStateCallback {
        void onAvailable();

        void onDisconnect();
    }
}
