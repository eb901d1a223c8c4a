/*
 * Checks that desEncriptarCadena reverses encriptarCadena, and that characters outside the
 * alphabet pass through at their own positions.
 */
package com.ralretro.secure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncriptadorTest {

    @Test
    public void urlIdaYVuelta() {
        String url = "jdbc:informix-sqli://localhost:1526/fenix_seg:INFORMIXSERVER=ol_fenix";
        assertEquals(url, Encriptador.desEncriptarCadena(Encriptador.encriptarCadena(url)));
        // "A" is 0 in the plain alphabet; length 2 plus position gives 2 and 3 in "7534..."
        assertEquals("34", Encriptador.encriptarCadena("AA"));
    }

    @Test
    public void caracteresFueraDelAlfabetoSeConservan() {
        String cifrada = Encriptador.encriptarCadena("a b@c");
        // In "a b@c" the space sits at index 1 and @ at index 3; the ciphertext keeps both
        // unchanged at the same indexes.
        assertEquals(" ", cifrada.substring(1, 2));
        assertEquals("@", cifrada.substring(3, 4));
        assertEquals("a b@c", Encriptador.desEncriptarCadena(cifrada));
    }
}
