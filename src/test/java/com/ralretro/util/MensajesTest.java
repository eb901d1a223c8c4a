/*
 * Checks that Mensajes finds the text in sgetq005v of fenix_ventas by codid and codms, with
 * trailing spaces removed, and returns "Mensaje no encontrado" when no row matches.
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;

import com.ralretro.BaseDatos;

import org.junit.Test;

public class MensajesTest {

    @Test
    public void textoDelMensajePorSusCodigos() throws Exception {
        BaseDatos.conexion("Ventas", "fenix_ventas");
        BaseDatos.vaciar("fenix_ventas", "sgetq005v");
        BaseDatos.sql("fenix_ventas", "insert into sgetq005v(codid, codms, texto) values(?, ?, ?)", "GEN", "E01", "Registro grabado   ");
        assertEquals("Registro grabado", new Mensajes().Mensajes("GEN", "E01"));
        assertEquals("Mensaje no encontrado", new Mensajes().Mensajes("GEN", "E02"));
    }
}
