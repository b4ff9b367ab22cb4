/*
 * Keeps a list of apartment price records in mList and derives the views a screen needs from it:
 * building numbers, unit numbers within one building, one unit's price history, average prices by
 * floor area for the latest year, and tax detail rows. Each query scans the whole shared mList and
 * returns a new list. getTaxDetailList builds on getYearPriceList, and getMeanPriceList builds on
 * getThisYear. Distinct values are gathered with contains checks, so each scan is quadratic in the
 * record count.
 */
package com.dranerel.propertytax;

import com.dranerel.propertytax.vo.ApartPriceVo;
import com.dranerel.propertytax.vo.KeyValueVo;
import com.dranerel.propertytax.vo.MeanPriceVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ApartPriceManager {

    /**
     * Shared by every query method here; the methods read it and never add or remove records, so
     * callers must fill it first.
     */
    public final ArrayList<ApartPriceVo> mList = new ArrayList<>();

    public ArrayList<String> getDongList() {
        ArrayList<String> tempList = new ArrayList<>();

        for (ApartPriceVo info : mList) {
            if (!tempList.contains(info.dongNm)) {
                tempList.add(info.dongNm);
            }
        }

        // Sorts building numbers numerically, so "2" comes before "10". If either string is not an
        // integer, the pair counts as equal and a stack trace is printed.
        Collections.sort(tempList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                try {
                    if (Integer.parseInt(s1) > Integer.parseInt(s2)) {
                        return 1;
                    } else if (Integer.parseInt(s1) < Integer.parseInt(s2)) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        return tempList;
    }

    public ArrayList<String> getHoList(String dongNm) {
        ArrayList<String> tempList = new ArrayList<>();

        for (ApartPriceVo info : mList) {
            // Matches the building name exactly; a null dongNm argument throws
            // NullPointerException.
            if (dongNm.equals(info.dongNm))
                if (!tempList.contains(info.hoNm)) {
                    tempList.add(info.hoNm);
                }
        }

        // Uses the same numeric ordering as the building list, so unit "101" comes before "1001".
        Collections.sort(tempList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                try {
                    if (Integer.parseInt(s1) > Integer.parseInt(s2)) {
                        return 1;
                    } else if (Integer.parseInt(s1) < Integer.parseInt(s2)) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        return tempList;
    }

    public ArrayList<ApartPriceVo> getYearPriceList(String dongNm, String hoNm) {
        ArrayList<ApartPriceVo> tempList = new ArrayList<>();

        for (ApartPriceVo info : mList) {
            if (dongNm.equals(info.dongNm))
                if (hoNm.equals(info.hoNm)) {
                    tempList.add(info);
                }
        }

        // Compares years as strings, which matches numeric order only while all years have the
        // same number of digits.
        Collections.sort(tempList, new Comparator<ApartPriceVo>() {
            @Override
            public int compare(ApartPriceVo p1, ApartPriceVo p2) {
                if (p1.stdrYear.compareTo(p2.stdrYear) > 0) {
                    return 1;
                } else if (p1.stdrYear.compareTo(p2.stdrYear) < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // rise rate of each year's price against the previous year
        if (tempList.size() >= 2) {
            // The list is now oldest first, so entry i+1 is compared with entry i. For example,
            // 100000000 then 110000000 gives (110000000 - 100000000) / 100000000 * 100 = 10.0. The
            // oldest entry gets no rate here.
            for (int i = 0; i < tempList.size() - 1; i++) {
                try {
                    double prevPrice = Double.parseDouble(tempList.get(i).pblntfPc);
                    double curPrice = Double.parseDouble(tempList.get(i+1).pblntfPc);
                    // Writes onto the record objects held in mList, so the rate stays on the
                    // shared records after this call.
                    tempList.get(i+1).mRiseRate = (curPrice - prevPrice) / prevPrice * 100.0;
                } catch (Exception e) {
                    // A price that fails to parse gives that year's rate 0.0, and the loop moves
                    // on to the next year.
                    tempList.get(i+1).mRiseRate = 0.0;
                }
            }
        }

        // newest year first
        Collections.reverse(tempList);

        // The result is newest first, which getTaxDetailList relies on when it reads index 0.
        return tempList;
    }

    public ArrayList<MeanPriceVo> getMeanPriceList() {
        ArrayList<MeanPriceVo> tempList = new ArrayList<>();
        // Only records from the latest year are averaged. If mList is empty this is "", and the
        // result is usually empty too.
        String mThisYear = getThisYear();

        ArrayList<ApartPriceVo> mThisYearList = new ArrayList<>();
        for (ApartPriceVo info : mList) {
            if (mThisYear.equals(info.stdrYear)) {
                mThisYearList.add(info);
            }
        }

        ArrayList<String> tempAreaList = new ArrayList<>();
        for (ApartPriceVo info : mThisYearList) {
            if (!tempAreaList.contains(info.prvuseAr)) {
                tempAreaList.add(info.prvuseAr);
            }
        }

        // Sorts floor areas as doubles, so "59.9" comes before "84.97". Values that fail to parse
        // count as equal.
        Collections.sort(tempAreaList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                try {
                    if (Double.parseDouble(s1) > Double.parseDouble(s2)) {
                        return 1;
                    } else if (Double.parseDouble(s1) < Double.parseDouble(s2)) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        for (String area : tempAreaList) {

            int areaCount = 0;
            double areaTotal = 0;

            for (ApartPriceVo info : mThisYearList) {
                if (area.equals(info.prvuseAr)) {
                    areaCount++;

                    // A price that is not numeric throws NumberFormatException out of this method.
                    areaTotal += Double.parseDouble(info.pblntfPc);
                }
            }

            // areaCount is at least 1, because every area in the list came from a record in
            // mThisYearList.
            areaTotal = areaTotal / areaCount;

            // Rounds the average to a whole number with no grouping separator. For example, 100,
            // 200 and 250 average to 183.33 and become "183".
            String strAreaTotal = String.format(Locale.KOREA,"%.0f", areaTotal);

            tempList.add(new MeanPriceVo(area, strAreaTotal));
        }

        return tempList;
    }

    public String getThisYear() {
        ArrayList<String> tempYearList = new ArrayList<>();
        for (ApartPriceVo info : mList) {
            if (!tempYearList.contains(info.stdrYear)) {
                tempYearList.add(info.stdrYear);
            }
        }

        // Sorts years numerically, then reverses the list, so index 0 holds the largest year.
        Collections.sort(tempYearList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                try {
                    if (Integer.parseInt(s1) > Integer.parseInt(s2)) {
                        return 1;
                    } else if (Integer.parseInt(s1) < Integer.parseInt(s2)) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        Collections.reverse(tempYearList);

        if (tempYearList.size() > 0) {
            return tempYearList.get(0);
        }
        // Returned when mList holds no records.
        return "";
    }

    public ArrayList<KeyValueVo> getTaxDetailList(String dongNm, String hoNm) {
        ArrayList<KeyValueVo> tempList = new ArrayList<>();
        ArrayList<ApartPriceVo> list = getYearPriceList(dongNm, hoNm);
        // A unit with no records gives an empty list rather than an exception.
        if (list.size() == 0) return tempList;

        // This is the newest year's record. init() runs on it before any of its key/value getters
        // are read.
        ApartPriceVo price = list.get(0);
        price.init();

        // The first KeyValueVo argument gives each row a fixed position from 0 to 5, ending with
        // the sum.
        tempList.add(new KeyValueVo(0, price.getKeyGongsiPrice(), price.getValueGongsiPrice()));
        tempList.add(new KeyValueVo(1, price.getKeyGwasePyojun(), price.getValueGwasePyojun()));
        tempList.add(new KeyValueVo(2, price.getKeyJaesanse(), price.getValueJaesanse()));
        tempList.add(new KeyValueVo(3, price.getKeyJigyose(), price.getValueJigyose()));
        tempList.add(new KeyValueVo(4, price.getKeyDosi(), price.getValueDosi()));
        tempList.add(new KeyValueVo(5, price.getKeySum(), price.getValueSum()));

        return tempList;
    }
}
