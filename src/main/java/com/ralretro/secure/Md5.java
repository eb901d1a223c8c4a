/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex, using one
 * static method that keeps no state.
 */
package com.ralretro.secure;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5, resumen MD5 de una cadena en 32 digitos hexadecimales en minusculas.
 */
public class Md5 {

    public static String encriptar(String cadena) {
        try {
            byte[] resumen = MessageDigest.getInstance("MD5").digest(cadena.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the 16 bytes as a positive number, and %032x pads
            // with leading zeros, so a digest that starts with a zero byte still gives 32
            // characters.
            return String.format("%032x", new BigInteger(1, resumen));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

}
