// Plain stand-in for the device ID service's answer: whether IDs are supported, and the OAID.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
	boolean isSupported();

	String getOAID();
}
