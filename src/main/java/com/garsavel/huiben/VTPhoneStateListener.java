/*
 * Adapts the platform call-state callback to a one-method interface: each call-state change is
 * logged and its raw state code passed to the registered listener, which the main activities use
 * to stop and resume audio around phone calls.
 */
package com.garsavel.huiben;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

import com.garsavel.huiben.utils.Logger;

public class VTPhoneStateListener extends PhoneStateListener {

    /**
     * Values match TelephonyManager's idle, ringing and offhook codes, so the state received from
     * the system can be compared with them directly.
     */
    public static final int CALL_STATE_IDLE = 0; // 空闲状态
    public static final int CALL_STATE_RINGING = 1; // 响铃状态
    public static final int CALL_STATE_OFFHOOK = 2; // 通话状态

    private static final String TAG = VTPhoneStateListener.class.getSimpleName();

    private Context mContext;
    private IPhoneStatsChangeListener mListener;

    public VTPhoneStateListener(Context context, IPhoneStatsChangeListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        Logger.getLogger().d(TAG + "<onServiceStateChanged> state: " + serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.d(TAG, "<onCallStateChanged> state: " + state + ", incomingNumber: " + incomingNumber);

        switch (state) {
            case CALL_STATE_IDLE:
                // 空闲状态
                Logger.getLogger().d(TAG + "CALL_STATE_IDLE");

                break;
            case CALL_STATE_OFFHOOK:
                // 接通电话
                Logger.getLogger().d(TAG + "CALL_STATE_OFFHOOK");

                break;
            case CALL_STATE_RINGING:
                //响铃状态
                Logger.getLogger().d(TAG + "CALL_STATE_RINGING");
                break;
        }
        // States outside the switch are forwarded too; with a null listener, events are only
        // logged.
        if (mListener != null) {
            mListener.onCallStateChanged(state);
        }
    }

    /**
     * Receives only the state code, not the incoming number.
     */
    public interface IPhoneStatsChangeListener {

        void onCallStateChanged(int state);
    }
}
