/*
 * Fetches one page of official apartment prices for a lot and year. Each returned row becomes an
 * ApartPriceVo in an ApartPriceRestData, together with the service's total row count, which a
 * caller can compare with the rows gathered so far. JusoOpenApiHelper does the HTTP GET and copies
 * the JSON values into the value object's public String fields.
 */
package com.dranerel.propertytax.helper;

import com.dranerel.propertytax.vo.ApartPriceRestData;
import com.dranerel.propertytax.vo.ApartPriceVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The published apartment price service (data.go.kr, NSDI apartment housing prices).
 */
public class ApartPriceOpenApiHelper {
    public static String apiUrl = "https://apis.data.go.kr/1611000/nsdi/ApartHousingPriceService/attr/getApartHousingPriceAttr";
    public static String apiKey = "";

    /**
     * One page of 5000 rows of the lot code (pnu) in the year; pageIndex counts from 1.
     */
    public static ApartPriceRestData getApartPriceRestData(int pageIndex, String code, String year) throws Exception {
        ApartPriceRestData restData = new ApartPriceRestData();
        // Only the key is URL-encoded; code and year go into the query exactly as given.
        JSONObject prices = JusoOpenApiHelper.getJson(apiUrl + "?serviceKey=" + URLEncoder.encode(apiKey, "UTF-8")
                + "&pnu=" + code + "&stdrYear=" + year + "&format=json&numOfRows=5000&pageNo=" + pageIndex)
                .getJSONObject("apartHousingPrices");
        restData.setTotalCount(prices.getInt("totalCount"));
        // A page without a "field" array makes getJSONArray throw, so the whole call fails instead
        // of returning an empty page.
        JSONArray fieldArray = prices.getJSONArray("field");
        for (int i = 0; i < fieldArray.length(); i++) {
            ApartPriceVo vo = new ApartPriceVo();
            JusoOpenApiHelper.fill(vo, fieldArray.getJSONObject(i));
            restData.addList(vo);
        }
        return restData;
    }
}
