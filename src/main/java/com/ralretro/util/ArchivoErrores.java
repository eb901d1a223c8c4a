/*
 * Appends timestamped error lines to a fixed relative log file and reports success as a boolean
 * instead of throwing; NumeroPaginas and XmlUtil call it from their catch blocks.
 */
package com.ralretro.util;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArchivoErrores {

    //-------------------------------------------------------------------------
    // METODO: Grabar(usuario, clase, error)
    // Agrega una linea fechada al archivo de errores msg/errores/errores.txt
    //-------------------------------------------------------------------------
    public boolean Grabar(String usuario, String clase, String error) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            File file = new File("msg/errores/errores.txt");
            // The path is relative to the working directory, so the folder is created under
            // wherever the JVM runs.
            if (!file.getParentFile().isDirectory()) file.getParentFile().mkdirs();
            // Append mode: each call adds its line after earlier ones.
            FileWriter out = new FileWriter(file, true);
            out.write(df.format(new Date()) + " [" + usuario + "][" + clase + "] " + error + "\n");
            out.close();
            return true;
        } catch (Exception ex) {
            // A failure is only printed and returned as false, so a caller that logs from its own
            // catch block gets no second exception.
            System.out.println("com.ralretro.util.ArchivoErrores [Grabar] " + ex.toString());
            return false;
        }
    }

}
