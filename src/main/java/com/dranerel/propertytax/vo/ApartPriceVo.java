package com.dranerel.propertytax.vo;

import com.dranerel.propertytax.Utils;

import java.util.Locale;

public class ApartPriceVo {
    public double mGongsiPrice = 0;
    public double mGwasePyojun = 0;
    public double mJaesanse = 0;
    public double mJigyose = 0;
    public double mDosi = 0;
    public double mRiseRate = 0;//상승률

//법정동고유번호,	//읍면동,	                        //읍면동명,	    //지번구분 코드,	//지번구분,	//지번,	 //기준년,		//기준월,	//공동주택 코드,	//공동주택 구분코드,	//공동주택 구분명,	//공동주택명,	//동명,		//층명,	    //호명,	//전용면적,	//공시가격일자,	//최종갱신일
//pnu,             //ldCode,                       //ldCodeNm,     //regstrSeCode,    //regstrSeCodeNm,//mnnmSlno,//stdrYear,   //stdrMt,  //aphusCode,      //aphusSeCode,        //aphusSeCodeNm,   //aphusNm,       //dongNm, //floorNm,  //hoNm,   //prvuseAr,       //pblntfPc,           //lastUpdtDt


    public String pnu = "";                 //법정동고유번호
    public String ldCode = "";              //읍면동코드
    public String ldCodeNm = "";            //읍면동명
    public String regstrSeCode = "";        //지번구분코드
    public String regstrSeCodeNm = "";      //지번구분명
    public String mnnmSlno = "";            //지번(본번-부번)
    public String stdrYear = "";            //기준년도
    public String stdrMt = "";              //기준월
    public String aphusCode = "";           //공동주택 코드
    public String aphusSeCode = "";         //공동주택 구분코드
        //1	아파트
        //2	연립(개별)
        //3	오피스텔
        //4	기타 공동주택
        //5	연립(복합)
        //6	다세대(개별)
        //7	다세대(복합)
        //8	단독(개별)
        //9	단독(복합)
        //10	없음
    public String aphusSeCodeNm = "";      //공동주택 구분명
    public String aphusNm = "";             //공동주택명
    public String dongNm = "";              //동명
    public String floorNm = "";             //층명
    public String hoNm = "";                //호명
    public String prvuseAr = "";            //전용면적
    public String pblntfPc = "";            //공시가격

    public String lastUpdtDt = "";

    /**
     * Fills the derived amounts from pblntfPc, so call it after the string fields are set. A
     * non-numeric price is only logged, and the amounts keep their previous values (0 on a new
     * object).
     */
    public void init(){
        try {
            mGongsiPrice = Double.parseDouble(pblntfPc);
            // The taxable base is 60% of the published price, e.g. 300,000,000 won gives
            // 180,000,000.
            mGwasePyojun = mGongsiPrice * 0.6;
            mJaesanse = Utils.calJaesanseWithGwasePyojun(mGwasePyojun);
            // Must follow the line above, because the education tax is computed from mJaesanse.
            mJigyose = Utils.calJigyose(mJaesanse);
            mDosi = Utils.calDosi(mGwasePyojun);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    //<공시가격> : 만원 단위로 내림
    public String getValueGongsiPrice(){
        // The format has no grouping, so e.g. 123,456,789 won floors to "12345" before the Hangul
        // conversion.
        String resultString = String.format(Locale.KOREA,"%.0f",Math.floor(mGongsiPrice/10000d));
        return Utils.manwonToSimpleHangul(resultString)+"만원";
    }

    //<과세표준> : 공시가격의 60%를 적용, 만원 단위로 내림
    public String getValueGwasePyojun() {
        String resultString = String.format(Locale.KOREA,"%.0f",Math.floor(mGwasePyojun/10000d));
        return Utils.manwonToSimpleHangul(resultString)+"만원";
    }

    public String getKeyJaesanse(){
        return "재산세액 " + Utils.getJaesanseDetail(mGwasePyojun);
    }
    //<재산세액>
    public String getValueJaesanse() {
        // "%.0f" rounds half-up to whole won; the commas come from wonToCommaWon.
        String resultString = String.format(Locale.KOREA,"%.0f",mJaesanse);
        String commaString = Utils.wonToCommaWon(resultString);
        return commaString + "원";
    }

    //<지방교육세>
    public String getValueJigyose(){
        String resultString = String.format(Locale.KOREA,"%.0f",mJigyose);
        String commaString = Utils.wonToCommaWon(resultString);
        return commaString + "원";
    }

    //<도시지역분> : 과세표준 * 0.14%
    public String getKeyDosi(){
        return "도시지역분 (과세표준x0.14%)";
    }

    public String getValueDosi() {
        String resultString = String.format(Locale.KOREA,"%.0f",mDosi);
        String commaString = Utils.wonToCommaWon(resultString);
        return commaString + "원";
    }

    public String getKeyGongsiPrice() {
        return "공시가격";
    }

    public String getKeyGwasePyojun() {
        return "과세표준 (공시가격 X 60%)";
    }

    public String getKeyJigyose() {
        return "지방교육세 (재산세액x20%)";
    }

    //<금액합계>
    public String getKeySum(){
        return "합계";
    }

    public String getValueSum() {
        // Adds the unrounded amounts, so the total can differ by a won from the sum of the three
        // displayed values.
        double sumPrice = mJaesanse + mJigyose + mDosi;
        String resultString = String.format(Locale.KOREA,"%.0f",sumPrice);
        String commaString = Utils.wonToCommaWon(resultString);
        return commaString + "원";
    }


}
