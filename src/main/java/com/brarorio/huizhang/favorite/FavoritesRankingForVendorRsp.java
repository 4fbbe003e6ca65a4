/*
 * Declares an empty response class with no fields or methods.
 */
package com.brarorio.huizhang.favorite;

public class FavoritesRankingForVendorRsp {
}
