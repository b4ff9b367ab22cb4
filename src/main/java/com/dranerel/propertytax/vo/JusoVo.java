package com.dranerel.propertytax.vo;

import java.util.Locale;

public class JusoVo {
    public String roadAddr = "";			//전체 도로명주소
    public String roadAddrPart1 = "";	//도로명주소(참고항목 제외)
    public String roadAddrPart2 = "";		//도로명주소 참고항목
    public String jibunAddr = "";		//지번주소
    public String engAddr = "";		//도로명주소(영문)
    public String zipNo = "";		//우편번호
    public String admCd = "";			//행정구역코드
    public String rnMgtSn = "";		//도로명코드
    public String bdMgtSn = "";		//건물관리번호
    public String detBdNmList = "";	//상세건물명
    public String bdNm = "";		//건물명
    public String bdKdcd = "";		//공동주택여부(1 : 공동주택, 0 : 비공동주택)
    public String siNm = "";		//시도명
    public String sggNm = "";		//시군구명
    public String emdNm = "";		//읍면동명
    public String liNm = "";		//법정리명
    public String rn = "";		//도로명
    public String udrtYn = "";		//지하여부(0 : 지상, 1 : 지하, 2 : 공중)
    public String buldMnnm = "";		//건물본번
    public String buldSlno = "";		//건물부번
    public String mtYn = "";		//산여부(0 : 대지, 1 : 산)
    public String lnbrMnnm = "";		//지번본번(번지)
    public String lnbrSlno = "";		//지번부번(호)
    public String emdNo = "";		//읍면동일련번호 10자리

    public String lat = "0";
    public String lng = "0";

    /**
     * Zero-pads lnbrMnnm to four digits, e.g. "12" gives "0012"; values above 9999 keep all their
     * digits. Empty or non-numeric input is logged and gives "".
     */
    public String getBonbun(){
        String resultBonbun = "";
        try {
            int bonbunInt = Integer.parseInt(lnbrMnnm);
            resultBonbun = String.format(Locale.KOREA, "%04d",bonbunInt);
        }catch(Exception e){
            e.printStackTrace();
        }
        return resultBonbun;
    }
    public String getBubun(){
        String resultBubun = "";
        try {
            int bubunInt = Integer.parseInt(lnbrSlno);
            resultBubun = String.format(Locale.KOREA, "%04d",bubunInt);
        }catch(Exception e){
            e.printStackTrace();
        }
        return resultBubun;
    }

    /**
     * The code is admCd + land type ("1", or "2" when mtYn is "1") + main + sub, e.g. admCd + "1"
     * + "0012" + "0003". Returns "" when either number fails to parse, including an empty lnbrSlno.
     */
    public String getJibunAddressCode(){
        String result = "";
        String bonbun = getBonbun();
        String bubun = getBubun();
        if(!"".equals(bonbun) && !"".equals(bubun)){
            result = admCd + ("1".equals(mtYn) ? "2" : "1") + bonbun + bubun;
        }
        return result;
    }
}
