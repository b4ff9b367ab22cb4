/*
 * Holds one address result as an id, region names area1 to area4 and lot numbers number1 and
 * number2, and turns them into a lot code or a display string. getJibunAddressPnuCode builds on
 * the two padding getters, while getAddress joins whichever parts are non-empty. lat and lng stay
 * as plain strings.
 */
package com.dranerel.propertytax.vo;

import java.util.Locale;

public class NaverJusoVo {

    public String id = "";
    public String area1 = "";
    public String area2 = "";
    public String area3 = "";
    public String area4 = "";
    public String number1 = "";
    public String number2 = "";
    public String addition0_type = "";      //RoadAddr : 도로명주소
                                            //JibunAddr : 지번주소
    public String addition0_value = "";     //지번주소 : 공백
                                            //도로명주소 : 지번주소 출력

    public String lat = "";
    public String lng = "";


    /**
     * An empty number1 is read as "0" and padded to "0000"; number1 itself stays as it was.
     * Non-numeric input is logged and gives "".
     */
    public String getBonbunPnuCode(){
        String resultBonbun = "";
        try {
            int bonbunInt = Integer.parseInt("".equals(number1) ? "0" : number1);
            resultBonbun = String.format(Locale.KOREA, "%04d",bonbunInt);
        }catch(Exception e){
            e.printStackTrace();
        }
        return resultBonbun;
    }
    /**
     * Works like getBonbunPnuCode for number2, which also stays as it was.
     */
    public String getBubunPnuCode(){
        String resultBubun = "";
        try {
            int bubunInt = Integer.parseInt("".equals(number2) ? "0" : number2);
            resultBubun = String.format(Locale.KOREA, "%04d",bubunInt);
        }catch(Exception e){
            e.printStackTrace();
        }
        return resultBubun;
    }

    /**
     * Joins id, a fixed "1" and the two four-digit parts, e.g. number1 "12" and number2 "" give id
     * + "1" + "0012" + "0000"; returns "" when either part failed to parse.
     */
    public String getJibunAddressPnuCode(){
        String result = "";
        String bonbun = getBonbunPnuCode();
        String bubun = getBubunPnuCode();
        if(!"".equals(bonbun) && !"".equals(bubun)){
            result = id + "1" + bonbun + bubun;
        }
        return result;
    }

    /**
     * Skips empty parts, puts a space before each later part and a dash before number2, e.g. area1
     * "A", empty area2, area3 "C", number1 "12", number2 "3" give "A C 12-3".
     */
    public String getAddress(){
        StringBuilder sbAddress = new StringBuilder();
        if(!"".equals(area1)) {
            sbAddress.append(area1);
        }
        if(!"".equals(area2)) {
            sbAddress.append(" ");
            sbAddress.append(area2);
        }
        if(!"".equals(area3)) {
            sbAddress.append(" ");
            sbAddress.append(area3);
        }
        if(!"".equals(area4)) {
            sbAddress.append(" ");
            sbAddress.append(area4);
        }
        if(!"".equals(number1)) {
            sbAddress.append(" ");
            sbAddress.append(number1);
        }
        // number2 gets its dash whether or not number1 was added.
        if(!"".equals(number2)) {
            sbAddress.append("-");
            sbAddress.append(number2);
        }
        return sbAddress.toString();
    }
}
