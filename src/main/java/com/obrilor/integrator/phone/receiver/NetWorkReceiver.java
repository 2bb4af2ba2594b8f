/*
 * Broadcast receiver that turns each broadcast into one call on the registered INetWorkObserve,
 * passing the active network's type name, type code and availability. When the context or the
 * ConnectivityManager is null, or no network is active and available, it reports the fallback
 * name, the error code and false instead. The observer must be set through the setter before a
 * broadcast arrives. Exceptions from the lookup or from the observer are caught and printed.
 */
package com.obrilor.integrator.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrilor.integrator.phone.interfaces.INetWorkObserve;

public class NetWorkReceiver extends BroadcastReceiver {

    private INetWorkObserve mINetWorkObserve;

    /**
     * Fallback type name sent with NET_TYPE_ERROR whenever no usable network is found.
     */
    public static final String       NET_TYPE_NAME =  "unknow";

    public static final int          NET_TYPE_ERROR = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context == null) {
                mINetWorkObserve.observeNetWork(NET_TYPE_NAME, NET_TYPE_ERROR, false);
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    // Availability is checked here, so the third argument passed on this branch is
                    // always true.
                    if (ni != null && ni.isAvailable()) {
                        // it has network
                        mINetWorkObserve.observeNetWork(ni.getTypeName(), ni.getType(), ni.isAvailable());
                    } else {
                        // no network
                        mINetWorkObserve.observeNetWork(NET_TYPE_NAME, NET_TYPE_ERROR, false);
                    }
                }else {
                    mINetWorkObserve.observeNetWork(NET_TYPE_NAME, NET_TYPE_ERROR, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public INetWorkObserve getmINetWorkObserve() {
        return mINetWorkObserve;
    }

    public void setmINetWorkObserve(INetWorkObserve mINetWorkObserve) {
        this.mINetWorkObserve = mINetWorkObserve;
    }
}
