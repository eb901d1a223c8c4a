package com.ralretro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConverNumeroLetraTest {

    @Test
    public void convertir() {
        ConverNumeroLetra c = new ConverNumeroLetra();
        assertEquals("un mil Doscientos Treinta y cuatro", c.convertir("1234"));
        assertEquals(" Siete millones Quinientos mil Quince", c.convertir("7500015"));
        assertEquals("-1", c.convertir("12345678901234"));
    }
}
