package com.obrilor.integrator.phone.interfaces;

/**
 * Receives the result of the network request marked by tag.
 */
public interface IBindData {

    public void bindData(int tag, Object object);
}
