/*
 * Pins the property-tax brackets at their edges, the tax detail labels and the money-string
 * formats.
 */
package com.dranerel.propertytax;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void taxBracketsMeetAtTheirEdges() {
        // Each edge is tested with 100 won above it, so the formulas of neighbouring brackets must
        // meet. For example, 60,000 + 90,000,000 × 0.15% = 195,000 at 1억 5천만, and 100 won over
        // adds 0.25.
        assertEquals(60000, Utils.calJaesanseWithGwasePyojun(60000000), 1e-6);
        assertEquals(60000.15, Utils.calJaesanseWithGwasePyojun(60000100), 1e-6);
        assertEquals(195000, Utils.calJaesanseWithGwasePyojun(150000000), 1e-6);
        assertEquals(195000.25, Utils.calJaesanseWithGwasePyojun(150000100), 1e-6);
        assertEquals(570000, Utils.calJaesanseWithGwasePyojun(300000000), 1e-6);
        assertEquals(570000.4, Utils.calJaesanseWithGwasePyojun(300000100), 1e-6);
        // An edge value takes the lower bracket's label.
        assertEquals("(과세표준x0.1%)", Utils.getJaesanseDetail(60000000));
        assertEquals("(6만원+6천만원 초과분x0.15%)", Utils.getJaesanseDetail(150000000));
        assertEquals("(19만5천원+1억5천만원 초과분x0.25%)", Utils.getJaesanseDetail(300000000));
        assertEquals("(57만원+3억원 초과분x0.4%)", Utils.getJaesanseDetail(300000100));
        assertEquals(114000, Utils.calJigyose(570000), 1e-6);
        assertEquals(252000, Utils.calDosi(180000000), 1e-6);
    }

    @Test
    public void moneyFormats() {
        assertEquals("3억 4,500", Utils.manwonToSimpleHangul("34500"));
        assertEquals("9,800", Utils.manwonToSimpleHangul("9800"));
        assertEquals("3억", Utils.manwonToSimpleHangul("30000"));
        // Drops the last four digits without rounding, so the 9,999 won is lost.
        assertEquals("34500", Utils.wonToManwon("345009999"));
        assertEquals("1,234,567", Utils.wonToCommaWon("1234567"));
    }
}
