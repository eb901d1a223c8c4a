/*
 * Runs prueba.main and checks the SELECT it prints for module EREP0015. datos seeds fenix_seg so
 * that usuario_demo, through application EREP and profile idabd 10, has a sgmod004a row naming
 * table rpnod001m with filter idend > 2. The expected statement lists that table's columns
 * qualified by its name and appends the filter as its WHERE clause.
 */
package com.ralretro.util;

import com.ralretro.BaseDatos;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class PruebaTest {

    private static final String B = "fenix_seg";

    @Before
    public void datos() throws Exception {
        // Emptying these tables first leaves EREP0015 as the only module row and its one sgmod004a
        // entry for the program to find.
        BaseDatos.vaciar(B, "sgusu002a", "sgusu001m", "sgapl001m", "sgper002m", "sgmod002a", "sgmod001m", "sgmod004a");
        BaseDatos.sql(B, "insert into sgapl001m (codap, nemap) values (1, ?)", "EREP");
        BaseDatos.sql(B, "insert into sgusu001m (ideus, logus) values (1, ?)", "usuario_demo");
        BaseDatos.sql(B, "insert into sgper002m (idabd) values (10)");
        BaseDatos.sql(B, "insert into sgusu002a (ideus, codap, idabd) values (1, 1, 10)");
        BaseDatos.sql(B, "insert into sgmod001m (codmo, codap) values (?, 1)", "EREP0015");
        BaseDatos.sql(B, "insert into sgmod004a (codmo, idabd, notap, filre) values (?, 10, ?, ?)", "EREP0015", "rpnod001m", "idend > 2");
        BaseDatos.conexion("Replix", B);
    }

    @Test
    public void imprimeElSelectFiltradoPorElModulo() throws Exception {
        PrintStream antes = System.out;
        // Output goes to a buffer for the duration of main; finally restores the real stream even
        // if main throws.
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            prueba.main(new String[0]);
        } finally {
            System.setOut(antes);
        }
        // Whitespace runs are collapsed to single spaces so only the order of the tokens matters
        // in the check below.
        String texto = salida.toString().replaceAll("\\s+", " ");
        assertTrue(texto, texto.contains("SELECT rpnod001m.idend,rpnod001m.nomnd,rpnod001m.dipnd,rpnod001m.dipend FROM rpnod001m WHERE idend > 2"));
    }
}
