/*
 * Checks that a mountain lot (mtYn 1) gets land type 2 and zero-padded four-digit main and sub
 * numbers in its code.
 */
package com.dranerel.propertytax.vo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JusoVoTest {

    @Test
    public void theLotCodeCarriesTheLandTypeOfAMountainLot() {
        JusoVo vo = new JusoVo();
        vo.admCd = "4113510900";
        vo.lnbrMnnm = "12";
        vo.lnbrSlno = "3";
        vo.mtYn = "1";
        assertEquals("4113510900" + "2" + "0012" + "0003", vo.getJibunAddressCode());
    }
}
