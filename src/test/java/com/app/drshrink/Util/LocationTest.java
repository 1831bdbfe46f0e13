/*
 * Checks MyLocation and LocationUtil against Robolectric's LocationManager shadow, then reads back
 * the listeners and requests each call left registered.
 */
package com.app.drshrink.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location lookups behind Options' location toggle. Under Robolectric the GPS is on and has no fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	final Context app = RuntimeEnvironment.getApplication();
	final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Test
	public void withNoFreshFixTheTimeoutStopsListeningAndAnswersOnce() throws Exception {
		// lm is static, so a value from an earlier test is cleared before getLocation runs.
		MyLocation.lm = null;
		final List<Location> got = new ArrayList<Location>();
		MyLocation.getLocation(app, new MyLocation.LocationResult() {
			public void gotLocation(Location location) {
				got.add(location);
			}
		});
		// Exactly one update listener must be waiting before the timeout runs.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		// what the timer runs after 10 s
		Thread timeout = new Thread(new MyLocation.GetLastLocation());
		// Running GetLastLocation on its own thread replaces the 10 s wait, and join makes its
		// effects visible to the asserts.
		timeout.start();
		timeout.join();
		assertEquals(1, got.size());
		// With no fix, the callback gets null once and the listener is removed.
		assertNull(got.get(0));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void anUpdateIsAskedForWhenTheProviderHasNoLastFix() {
		LocationUtil util = new LocationUtil();
		// The provider has no last fix, so "0,0" comes back and a GPS update request is left
		// behind.
		assertEquals("0,0", util.getLocation(app, true));
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}
}
