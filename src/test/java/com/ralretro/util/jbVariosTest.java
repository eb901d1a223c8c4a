/*
 * Checks adding days to a date string and counting the days between two dates, including across a
 * leap day and a daylight-saving change.
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class jbVariosTest {

    @Test
    public void sumaYDiferenciaDeFechas() {
        jbVarios v = new jbVarios();
        // 2024 is a leap year, so Feb 28 plus 2 days is Mar 1.
        assertEquals("2024-03-01", v.SumarFecha("2024-02-28", 2, "yyyy-MM-dd"));
        assertEquals("2024-02-29", v.SumarFecha("2024-03-01", -1, "yyyy-MM-dd"));
        // The result is the first date minus the second.
        assertEquals(29, v.FechaDif("01/03/2024", "01/02/2024", "dd/MM/yyyy"));
        assertEquals(-29, v.FechaDif("01/02/2024", "01/03/2024", "dd/MM/yyyy"));
        TimeZone zona = TimeZone.getDefault();
        // The default time zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            // 31/03/2024 has 23 hours there
            assertEquals(31, v.FechaDif("01/04/2024", "01/03/2024", "dd/MM/yyyy"));
        } finally {
            TimeZone.setDefault(zona);
        }
    }
}
