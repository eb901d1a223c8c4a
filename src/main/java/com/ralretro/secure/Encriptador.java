/*
 * Encodes each character by finding its position in a source alphabet, adding a shift, and taking
 * the character at the resulting position of a second alphabet. The shift is the string length
 * plus the character's index, so the same letter encodes differently at different places.
 * desEncriptarCadena subtracts the same shift to map back. Characters absent from the alphabet
 * being searched pass through unchanged.
 */
package com.ralretro.secure;

/**
 * Encriptador, Permite encriptar cadenas por subsitución de posiciones en un
 * string (alfabeto), se puede utilizar para encriptar y desencriptar cadenas
 * 
 */
public class Encriptador {

    // Cadena con el alfabeto origen-> normal
    private static String patron_busqueda = "ABCDEFGHIJKLMNROPQRSTUVWXYZabcdefghijklmnropqrstuvwxyz1234567890!#$%&/()=?¡¿+*}]{[-_.:,;";
    // Cadena con los caracteres que usará para encriptar
    private static String patron_encripta = "7534216890qazcwsxedrfvtgbyhnuj!#$%&/()=?¡¿+*}]{[-_.:,;miklpoPOLIKMJUYHNBGTRFVCDEWSXZAQ><";

    public static String encriptarCadena(String cadena) {

        String result = "";

        for (int idx = 0; idx <= cadena.length() - 1; idx++) {
            result = result
                    + encriptarCaracter(
                    cadena.substring(idx, idx + 1), cadena
                    .length(), idx);
        }

        return result;

    }

    private static String encriptarCaracter(String caracter, int variable,
                                            int a_indice) {

        String caracterEncriptado = "";
        int indice;

        // Worked case: in a 3-character string, a character at index 1 found at position p becomes
        // the target character at (p + 3 + 1) modulo the alphabet length, wrapping past the end to
        // the start.
        if (patron_busqueda.indexOf(caracter) != -1) {
            indice = (patron_busqueda.indexOf(caracter) + variable + a_indice)
                    % patron_busqueda.length();

            return patron_encripta.substring(indice, indice + 1);

        } else {
            return caracter;
        }

    }

    public static String desEncriptarCadena(String cadena) {

        String result = "";

        for (int idx = 0; idx <= cadena.length() - 1; idx++) {
            result = result
                    + desEncriptarCaracter(
                    cadena.substring(idx, idx + 1), cadena
                    .length(), idx);
        }

        return result;

    }

    public static String desEncriptarCaracter(String caracter, int variable,
                                              int a_indice) {

        int indice;

        if (patron_encripta.indexOf(caracter) != -1) {

            // Java's % keeps the sign of a negative difference, so the else branch adds the
            // alphabet length to bring the index back up before the final modulo.
            if ((patron_encripta.indexOf(caracter) - variable - a_indice) > 0) {
                indice = (patron_encripta.indexOf(caracter) - variable - a_indice)
                        % patron_encripta.length();
            } else {
                indice = patron_busqueda.length()
                        + ((patron_encripta.indexOf(caracter) - variable - a_indice) % patron_encripta
                        .length());
            }

            indice = indice % patron_encripta.length();

            return patron_busqueda.substring(indice, indice + 1);

        } else {
            return caracter;
        }

    }

}
