package com.dranerel.propertytax;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    /**
     * Property tax on housing by the brackets of the taxable base: 0.1% up to 60,000,000 won,
     * 0.15% of the part up to 150,000,000, 0.25% up to 300,000,000 and 0.4% above.
     */
    public static double calJaesanseWithGwasePyojun(double gwasePyojun) {
        // 60000 is the tax on the first 60,000,000 at 0.1%, so each bracket starts where the one
        // below ends.
        if (gwasePyojun <= 60000000d) {
            return gwasePyojun * 0.001;
        } else if (gwasePyojun <= 150000000d) {
            return 60000 + (gwasePyojun - 60000000d) * 0.0015;
        } else if (gwasePyojun <= 300000000d) {
            // 195000 = 60000 + 90,000,000 x 0.15%.
            return 195000 + (gwasePyojun - 150000000d) * 0.0025;
        }
        // 570000 = 195000 + 150,000,000 x 0.25%; e.g. a base of 400,000,000 gives 570000 + 400000
        // = 970000.
        return 570000 + (gwasePyojun - 300000000d) * 0.004;
    }

    public static String getJaesanseDetail(double gwasePyojun) {
        // Uses the same bounds as calJaesanseWithGwasePyojun, so change both together.
        if (gwasePyojun <= 60000000d) {
            return "(과세표준x0.1%)";
        } else if (gwasePyojun <= 150000000d) {
            return "(6만원+6천만원 초과분x0.15%)";
        } else if (gwasePyojun <= 300000000d) {
            return "(19만5천원+1억5천만원 초과분x0.25%)";
        }
        return "(57만원+3억원 초과분x0.4%)";
    }

    //<지방교육세> : 재산세액 * 20%
    public static double calJigyose(double jaesanse) {
        return jaesanse * 0.2;
    }

    //<도시지역분> : 과세표준 * 0.14%
    public static double calDosi(double gwasePyojun) {
        return gwasePyojun * 0.0014;
    }

    /**
     * Whole 만원, floored, e.g. "345009999" gives "34500".
     */
    public static String wonToManwon(String won) {
        // Math.floor keeps 9,999 won from rounding the 만원 up, which %.0f alone would do.
        return String.format(Locale.KOREA, "%.0f", Math.floor(Double.parseDouble(won) / 10000d));
    }

    public static String wonToCommaWon(String won) {
        // Needs a whole number; "1.5" or "" throws NumberFormatException.
        return String.format(Locale.KOREA, "%,d", Long.parseLong(won));
    }

    /**
     * 억 and the rest in 만원, e.g. "34500" gives "3억 4,500", "9800" gives "9,800" and "30000"
     * gives "3억".
     */
    public static String manwonToSimpleHangul(String manwon) {
        long value = Long.parseLong(manwon);
        long eok = value / 10000;
        long rest = value % 10000;
        if (eok == 0) {
            return String.format(Locale.KOREA, "%,d", rest);
        } else if (rest == 0) {
            return eok + "억";
        }
        return String.format(Locale.KOREA, "%d억 %,d", eok, rest);
    }

    /**
     * The current year and the count - 1 years before it, newest first.
     */
    public static ArrayList<String> getYearList(int count) {
        ArrayList<String> yearList = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // A count of 0 or less gives an empty list.
        for (int i = 0; i < count; i++) {
            yearList.add(String.valueOf(thisYear - i));
        }
        return yearList;
    }
}
