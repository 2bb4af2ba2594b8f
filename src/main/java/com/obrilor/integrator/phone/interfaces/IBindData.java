package com.obrilor.integrator.phone.interfaces;

/**
 * Binds a model object to the item at the given position.
 */
public interface IBindData {

    public void bindData(int position, Object model);
}
