/*
 * Checks, under Robolectric, the national-code check, digit conversion and thousands grouping in
 * G, the two-way Jalali and Gregorian conversion in CalendarTool, and that the city query of
 * DatabaseAccess1 follows the province id kept in preferences.
 */
package com.obladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obladex.App.CalendarTool;
import com.obladex.App.G;
import com.obladex.Database.DatabaseAccess1;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules in G and CalendarTool that the jobs rest on, and the city list of the chosen province. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void nationalCodeCheck() {
        // The same ten digits pass in Persian numerals too, while changing only the last digit
        // makes the check fail.
        assertTrue(G.validationNationalCode("0012345679"));
        assertTrue(G.validationNationalCode("۰۰۱۲۳۴۵۶۷۹"));
        assertFalse(G.validationNationalCode("0012345678"));
        assertFalse(G.validationNationalCode("09121234567"));
        assertFalse(G.validationNationalCode("123"));
    }

    @Test
    public void digitsAndThousands() {
        assertEquals("1399/07/01", G.converToEn("۱۳۹۹/۰۷/۰۱"));
        assertEquals("2021", G.NumToEn("٢٠٢١"));
        assertEquals("1,234,567", G.getDecimalFormattedString("1234567"));
        assertEquals("-25,000", G.getDecimalFormattedString("-25000"));
        // The text "null" comes back unchanged instead of raising an error.
        assertEquals("null", G.getDecimalFormattedString("null"));
    }

    @Test
    public void jalaliAndGregorianBothWays() {
        CalendarTool c = new CalendarTool();
        c.setGregorianDate(2021, 3, 21);
        // 21 March 2021 is the first day of 1400, and the result carries no zero padding.
        assertEquals("1400/1/1", c.getIranianDate());
        c.setGregorianDate(1979, 2, 11);
        assertEquals(1357, c.getIranianYear());
        assertEquals(11, c.getIranianMonth());
        assertEquals(22, c.getIranianDay());
        c.setIranianDate(1403, 12, 30);
        assertEquals("2025/3/20", c.getGregorianDate());
        c.setIranianDate(1370, 3, 13);
        assertEquals("1991/6/3", c.getGregorianDate());
    }

    @Test
    public void citiesOfTheChosenProvince() {
        // getCities reads the province from the preferences key IDDD, so that key is set first;
        // with 8 the query yields these five names in this order.
        G.preferences.edit().putString("IDDD", "8").apply();
        DatabaseAccess1 access = DatabaseAccess1.getInstance(G.context);
        access.open();
        assertEquals(Arrays.asList("تهران", "اسلامشهر", "شهریار", "ورامین", "ری"), access.getCities());
        access.close();
    }
}
