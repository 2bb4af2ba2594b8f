/*
 * Callback receiving a network type name, type code and availability flag.
 */
package com.obrilor.integrator.phone.interfaces;

public interface INetWorkObserve {
    public void observeNetWork(String netTypeName, int netType, boolean netStatus);
}
