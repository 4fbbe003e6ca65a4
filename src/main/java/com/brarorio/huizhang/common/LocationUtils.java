/*
 * Holds two static coordinate helpers. One feeds a LatLng through the Baidu map SDK's
 * CoordinateConverter, set to the COMMON source type. The other copies a BDLocation's latitude and
 * longitude unchanged into a GeoEntity and returns null for null input.
 */
package com.brarorio.huizhang.common;

import com.brarorio.huizhang.editplace.placemap.GeoEntity;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class LocationUtils {
	/**
	 * 定位功能模拟的经纬度（北京）。
	 */
	private final double latitude_virtual = 39.914914;
	private final double longitude_virtual = 116.403874;

	/**
	 * GPS坐标转换为百度坐标。
	 */
	public static LatLng convertGPS2Baidu(LatLng gps) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(gps);
		return converter.convert();
	}

	public static GeoEntity convertBaidu2GPS(BDLocation loc) {
		if(loc==null){
			return null;
		}
		double longitude = loc.getLongitude();
		double latitude = loc.getLatitude();
		return new GeoEntity(latitude,longitude);
	}

}
