/*
 * Checks that LogFile.escribir appends text to msg/calculos/<name>.txt and writes the dated header
 * and dashed line only once, before the first text. The file is deleted before the run so the
 * header case is always exercised, and deleted again at the end.
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class LogFileTest {

    @Test
    public void cabeceraUnaVezYTextoAnadido() throws Exception {
        File f = new File("msg/calculos/LogFileTest.txt");
        f.delete();
        LogFile log = new LogFile();
        assertTrue(log.escribir("uno\n", "LogFileTest"));
        assertTrue(log.escribir("dos\n", "LogFileTest"));
        String hoy = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals("Fecha de C\u00e1lculo: " + hoy + "\n----- -- -------- ----------\nuno\ndos\n",
                new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        f.delete();
    }
}
