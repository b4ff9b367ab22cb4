/*
 * Holds app-wide constants: a pair of map coordinates and the Korean title and subtitle strings
 * for five search menu entries: apartment name, lot-number address, current location, map pick and
 * favorites.
 */
package com.dranerel.propertytax;

public class AppConst {
    /**
     * The value range shows that busan_cx holds the latitude and busan_cy the longitude, both in
     * decimal degrees.
     */
    public static final double busan_cx = 35.201543;
    public static final double busan_cy = 129.074679;

    public static final String menuTitleFindName = "아파트 이름으로 검색";
    public static final String menuSubTitleFindName = "아파트 이름 등을 입력하여 검색합니다.";

    public static final String menuTitleFindAddress = "지번 주소로 검색";
    public static final String menuSubTitleFindAddress = "지번 주소를 입력하여 아파트를 검색합니다.";

    public static final String menuTitleFindHere = "현 위치 검색";
    public static final String menuSubTitleFindHere = "현재 위치의 아파트를 자동 검색합니다.";

    public static final String menuTitleFindMap = "지도에서 지정하여 검색";
    public static final String menuSubTitleFindMap = "지도에서 아파트 위치를 지정하여 검색합니다.";

    public static final String menuTitleFavor = "즐겨찾기";
    public static final String menuSubTitleFavor = "즐겨찾기에 등록된 아파트를 검색합니다.";
}
