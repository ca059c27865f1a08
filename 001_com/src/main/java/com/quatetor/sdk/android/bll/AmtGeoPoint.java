package com.quatetor.sdk.android.bll;

/**
 *
 * <p>
 * 类说明: 位置地址经纬度类
 */
public class AmtGeoPoint {
}
