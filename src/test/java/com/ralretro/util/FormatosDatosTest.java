/*
 * Checks that FormatosDatos groups a dot-decimal number with the given thousands and decimal
 * separators, keeping the sign and every decimal digit, and that NumeroBaseDatos reverses the
 * conversion.
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatosDatosTest {

    @Test
    public void formatoDeNumero() {
        FormatosDatos f = new FormatosDatos();
        assertEquals("1.234.567,89", f.FormatearNumero("1234567.89", ".", ","));
        assertEquals("-1.234,5", f.FormatearNumero("-1234.5", ".", ","));
        assertEquals("1.234,567", f.FormatearNumero("1234.567", ".", ","));
        assertEquals("1234567.89", f.NumeroBaseDatos("1.234.567,89", ".", ","));
    }
}
