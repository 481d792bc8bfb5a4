/*
 * Fixes the expected output of ConfigSet's number formatting: commission rounding, conversion from
 * fen to yuan, and plain printing of whole doubles.
 */
package com.xiao.administrator.taolego;

import com.xiao.administrator.myuseclass.ConfigSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConfigSetTest {
    private final ConfigSet set = new ConfigSet();

    @Test
    public void commissionIsThirtyPercentOfRateInFen() {
        // Each expected value equals price times rate times 0.3 divided by 100, so 100 and 500
        // give 150; exact halves round to the even neighbour.
        assertEquals("150", set.GetMySetCommission("100", "500"));
        assertEquals("270", set.GetMySetCommission("59.9", "1500"));   // 269.55
        assertEquals("4", set.GetMySetCommission("10", "150"));        // 4.5, half to even
        assertEquals("38", set.GetMySetCommission("12.5", "1000"));    // 37.5
        // Unparseable, empty or null input gives "0" rather than an exception.
        assertEquals("0", set.GetMySetCommission("abc", "500"));
        assertEquals("0", set.GetMySetCommission("100", ""));
        assertEquals("0", set.GetMySetCommission(null, "500"));
    }

    @Test
    public void fenBecomeYuanWithTwoDecimals() {
        // Input in fen is divided by 100 and shown with two decimals; null or empty input gives
        // 0.00.
        assertEquals("25.80", set.FormartStr("2580"));
        assertEquals("0.05", set.FormartStr("5"));
        assertEquals("123456.78", set.FormartStr("12345678"));
        assertEquals("0.00", set.FormartStr(null));
        assertEquals("0.00", set.FormartStr(""));
    }

    @Test
    public void wholeDoublesLoseTheirFraction() {
        assertEquals("3", ConfigSet.doubleTrans2(3.0));
        assertEquals("-2", ConfigSet.doubleTrans2(-2.0));
        // Large whole values print in full, without exponent notation.
        assertEquals("10000000000", ConfigSet.doubleTrans2(1e10));
        assertEquals("3.5", ConfigSet.doubleTrans2(3.5));
    }
}
