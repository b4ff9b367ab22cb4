/*
 * Asks the reverse-geocoding service for the lot address at a latitude and longitude. From the
 * first result it copies the code id, four region names, main and sub lot numbers, and the first
 * addition's type and value into a NaverJusoVo. The request goes through JusoOpenApiHelper.getJson
 * with the two gateway key headers.
 */
package com.dranerel.propertytax.helper;

import com.dranerel.propertytax.vo.NaverJusoVo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reverse-geocoding service (Naver Cloud Platform Maps): the lot at a point.
 */
public class NaverOpenApiHelper {
    public static String apiUrl = "https://naveropenapi.apigw.ntruss.com/map-reversegeocode/v2/gc";
    public static String apiKeyId = "";
    public static String apiKey = "";

    /**
     * With no lot at the point every field stays "", so getAddress gives "" and the address
     * search finds nothing for it.
     */
    public static NaverJusoVo getNaverJusoVo(String lat, String lng) throws Exception {
        NaverJusoVo vo = new NaverJusoVo();
        // The service takes longitude first, so the order is reversed from the method's
        // parameters.
        JSONArray results = JusoOpenApiHelper.getJson(apiUrl + "?coords=" + lng + "," + lat + "&orders=addr&output=json",
                "X-NCP-APIGW-API-KEY-ID", apiKeyId, "X-NCP-APIGW-API-KEY", apiKey).getJSONArray("results");
        if (results.length() == 0) {
            return vo;
        }
        // Only the first result is read. A result missing any of the keys below makes
        // getJSONObject or getString throw, so the caller gets an exception instead of a partly
        // filled vo.
        JSONObject result = results.getJSONObject(0);
        JSONObject region = result.getJSONObject("region");
        JSONObject land = result.getJSONObject("land");
        vo.id = result.getJSONObject("code").getString("id");
        vo.area1 = region.getJSONObject("area1").getString("name");
        vo.area2 = region.getJSONObject("area2").getString("name");
        vo.area3 = region.getJSONObject("area3").getString("name");
        vo.area4 = region.getJSONObject("area4").getString("name");
        vo.number1 = land.getString("number1");
        vo.number2 = land.getString("number2");
        vo.addition0_type = land.getJSONObject("addition0").getString("type");
        vo.addition0_value = land.getJSONObject("addition0").getString("value");
        return vo;
    }
}
