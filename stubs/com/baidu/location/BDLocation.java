package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location fix (not served by any registry).
 */
public class BDLocation {
	/**
	 * Set here by direct field writes; Baidu's class fills these through setters such as
	 * setLatitude.
	 */
	public String addrStr, province, city, cityCode, district, street, streetNumber, networkLocationType;
	public double latitude, longitude;
	public float radius;
	public int locType, operators;

	public String getAddrStr() { return addrStr; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getCityCode() { return cityCode; }
	public String getDistrict() { return district; }
	public String getStreet() { return street; }
	public String getStreetNumber() { return streetNumber; }
	public String getNetworkLocationType() { return networkLocationType; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
	public int getLocType() { return locType; }
	public int getOperators() { return operators; }
}
