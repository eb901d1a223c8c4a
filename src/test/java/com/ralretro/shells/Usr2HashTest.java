/*
 * Runs Usr2Hash.main with a login and a password fed through standard input. It then checks that
 * the captured output holds the SQL update that stores the password's MD5.
 */
package com.ralretro.shells;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Usr2HashTest {

    @Test
    public void loginYClaveDanElUpdateConMd5() {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        try {
            // Two lines in order, login then password; the quote in the login checks that it is
            // escaped.
            System.setIn(new ByteArrayInputStream("o'neil\nsecreto\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(salida, true));
            Usr2Hash.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // md5("secreto"); the quote in the login is doubled for the SQL literal
        assertTrue(salida.toString().contains(
                " update sgusu001t set passw='e2491c8dc94130b6cea68b028b62102e' where login='o''neil' "));
    }
}
