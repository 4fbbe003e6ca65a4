// Stand-in for the Baidu map SDK (no registry serves it): the result of an address-to-point search.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Only named by OnGetGeoCoderResultListener; this stand-in's GeoCoder does no forward search. */
public class GeoCodeResult extends SearchResult {
	GeoCodeResult() {
	}
}
