/*
 * Keeps static latitude and longitude and a request interval of 120000 ms, two minutes;
 * getLocation returns null and the other methods do nothing.
 */
package com.garmeza.sdk.device;

public class LocationUpdates {
  public static final int LOCATION_REQUEST_MS = 120000;
  private static final String TAG = "Garmeza LocationUpdates";
  private static double latitude = 0.0D;
  private static double longitude = 0.0D;
  private boolean locationSent;

  void getCurrentLocation()
  {}

  public String getLocation()
  {
    return null;
  }

  void getLocationFixes(String locationMsg)
  {}

  private void removeUpdates()
  {}

  private void sendLocation()
  {}
}
