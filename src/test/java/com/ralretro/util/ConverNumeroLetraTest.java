/*
 * Checks that ConverNumeroLetra.convertir turns a digit string into Spanish words with a leading
 * space. The expected strings keep the output's mixed capitals and forms such as "un mil" and
 * "Veinti Un millones" exactly as produced. A 12-digit value still converts, while the 14-digit
 * input returns "-1".
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConverNumeroLetraTest {

    @Test
    public void convertir() {
        ConverNumeroLetra c = new ConverNumeroLetra();
        assertEquals(" un mil Doscientos Treinta y cuatro", c.convertir("1234"));
        assertEquals(" Cien", c.convertir("100"));
        assertEquals(" Ciento uno", c.convertir("101"));
        assertEquals(" Cien mil", c.convertir("100000"));
        assertEquals(" Ciento cinco mil", c.convertir("105000"));
        assertEquals(" Doscientos cinco mil", c.convertir("205000"));
        assertEquals(" Ciento Cinco millones", c.convertir("105000000"));
        assertEquals(" Un mill\u00f3n", c.convertir("1000000"));
        assertEquals(" Un mill\u00f3n un mil", c.convertir("1001000"));
        assertEquals(" Veinti Un millones", c.convertir("21000000"));
        assertEquals(" Siete millones Quinientos mil Quince", c.convertir("7500015"));
        assertEquals(" Ciento un mil millones", c.convertir("101000000000"));
        assertEquals("-1", c.convertir("12345678901234"));
    }
}
