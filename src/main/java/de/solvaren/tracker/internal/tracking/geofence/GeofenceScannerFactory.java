/*
 * Supplies GeofenceScanner instances that take no dependencies. One shared factory from
 * getInstance serves all callers, while get and newInstance each return a new scanner.
 */
package de.solvaren.tracker.internal.tracking.geofence;

import dagger.internal.Factory;

public final class GeofenceScannerFactory implements Factory<GeofenceScanner> {
	@Override
	public GeofenceScanner get() {
		return newInstance();
	}

	/**
	 * The nested class is loaded on the first getInstance call, so the shared factory is created
	 * lazily without locking.
	 */
	private static final class SingletonHolder {
		private static final GeofenceScannerFactory INSTANCE = new GeofenceScannerFactory();
	}

	public static GeofenceScannerFactory getInstance() {
		return GeofenceScannerFactory.SingletonHolder.INSTANCE;
	}

	public static GeofenceScanner newInstance() {
		return new GeofenceScanner();
	}
}
