// Stand-in for the Baidu location SDK (no registry serves it): what a location request asks for.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	boolean needAddress;

	/**
	 * The mode is stored but has no effect here, while the SDK chooses between GPS and network
	 * sources by it.
	 */
	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** The coordinate system asked for; the device position setting is taken to be in it. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
