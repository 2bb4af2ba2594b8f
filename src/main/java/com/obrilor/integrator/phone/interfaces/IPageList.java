/*
 * Marker interface with no members; it declares no behavior.
 */
package com.obrilor.integrator.phone.interfaces;

public interface IPageList {
}
