/*
 * Fixes the expected output of the clcom text helpers for price formatting, date shortening and
 * width-limited cutting.
 */
package com.xiao.administrator.taolego;

import com.xiao.administrator.myuseclass.clcom;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ClcomTest {
    @Test
    public void priceKeepsAtMostTwoDecimalsAndZeroIsPadded() {
        clcom c = new clcom();
        // Expected: rounding to two decimals with trailing zeros dropped, except that zero is
        // padded to 0.00, including 0.004, which rounds down to zero.
        assertEquals("12.5", c.FomatPrice("12.50"));
        assertEquals("3.46", c.FomatPrice("3.456"));
        assertEquals("12", c.FomatPrice("12"));
        assertEquals("0.00", c.FomatPrice("0"));
        assertEquals("0.00", c.FomatPrice("0.004"));
    }

    @Test
    public void dateTimeShortensToDateElseUnchanged() {
        // Anything after the date part is dropped, and text that is not a date comes back
        // unchanged.
        assertEquals("2024-03-05", clcom.getNowDateShort("2024-03-05 18:00:00"));
        assertEquals("2024-03-05", clcom.getNowDateShort("2024-03-05"));
        assertEquals("soon", clcom.getNowDateShort("soon"));
    }

    @Test
    public void cutCountsChineseDoubleAndKeepsWidthWithSuffix() {
        assertNull(clcom.subStringCN(null, 4));
        assertEquals("abc", clcom.subStringCN("abc", 3));
        // Chinese characters count as width 2, so two of them fit a limit of 4.
        assertEquals("中文", clcom.subStringCN("中文", 4));
        // The text comes back untouched when its trimmed form fits: " ab " trims to width 2.
        assertEquals(" ab ", clcom.subStringCN(" ab ", 2));
        assertEquals("abcde...", clcom.subStringCN("abcdefghij", 8));
        // Over the limit, the trimmed text is cut so its width plus 3 for the dots stays within
        // the limit: 中文 is 4, plus 3 makes 7, and one more character would make 9.
        assertEquals("中文...", clcom.subStringCN("中文字符串测试", 8));
        assertEquals("中...", clcom.subStringCN("  中文字符串  ", 6));
        assertEquals("a...", clcom.subStringCN("a中文字", 5));
    }
}
