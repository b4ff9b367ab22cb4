package com.dranerel.propertytax.helper;

import com.dranerel.propertytax.vo.JusoVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The road-name address search service (juso.go.kr). Also holds the GET and field filling that
 * the other two service helpers share.
 */
public class JusoOpenApiHelper {
    public static String apiUrl = "https://business.juso.go.kr/addrlink/addrLinkApi.do";
    public static String apiKey = "";

    /**
     * One JusoVo per result of the first 100. An error answer, such as the one to an empty
     * keyword, gives an empty list.
     */
    public static ArrayList<JusoVo> getJusoListFromKeyword(String keyword) throws Exception {
        ArrayList<JusoVo> resultList = new ArrayList<>();
        // Only page 1 with 100 rows is asked for, so later results never arrive.
        JSONObject results = getJson(apiUrl + "?confmKey=" + URLEncoder.encode(apiKey, "UTF-8")
                + "&currentPage=1&countPerPage=100&resultType=json&keyword="
                + URLEncoder.encode(keyword, "UTF-8")).getJSONObject("results");
        // The error code is compared as text, so a numeric 0 would not match.
        if (!"0".equals(results.getJSONObject("common").getString("errorCode"))) {
            return resultList;
        }
        JSONArray jusoArray = results.getJSONArray("juso");
        for (int i = 0; i < jusoArray.length(); i++) {
            JusoVo vo = new JusoVo();
            fill(vo, jusoArray.getJSONObject(i));
            resultList.add(vo);
        }
        return resultList;
    }

    /**
     * GETs the address and parses the answer. headers holds name and value pairs.
     */
    static JSONObject getJson(String address, String... headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        // headers must come in name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            conn.setRequestProperty(headers[i], headers[i + 1]);
        }
        StringBuilder sb = new StringBuilder();
        // getInputStream throws IOException for an HTTP error status, so error bodies are never
        // parsed.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, which JSON treats as whitespace between tokens.
                sb.append(line);
            }
        } finally {
            // Runs even when reading fails, so no connection is left open.
            conn.disconnect();
        }
        return new JSONObject(sb.toString());
    }

    /**
     * Sets each public String field of vo that the object has a value of the same name for.
     */
    static void fill(Object vo, JSONObject object) throws Exception {
        // getFields also returns inherited public fields; fields that are not String are left
        // untouched.
        for (Field field : vo.getClass().getFields()) {
            if (field.getType() == String.class && object.has(field.getName())) {
                field.set(vo, object.getString(field.getName()));
            }
        }
    }
}
