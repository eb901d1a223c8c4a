/*
 * Appends text to a per-name .txt file under msg/calculos, relative to the process working
 * directory, and reports success as a boolean.
 */
package com.ralretro.util;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {

    //-------------------------------------------------------------------------
    // METODO: escribir(descrip, nomArc)
    //-------------------------------------------------------------------------
    public boolean escribir(String descrip, String nomArc) {
      
        FileWriter out = null;
        try{  
            
            Date fecha = new Date(System.currentTimeMillis());            
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");   
            File file = new File("msg/calculos/" + nomArc+".txt");
            if (!file.getParentFile().isDirectory()) file.getParentFile().mkdirs();
            // A missing file also has length 0, so the dated header and dashed rule are written
            // only when the file is new or empty, ahead of the first entry.
            int size = (int) file.length();
            out = new FileWriter(file,true);
            if (size == 0) {
                out.write("Fecha de C\u00e1lculo: "+df.format(fecha)+"\n"); 
                out.write("----- -- -------- ----------"+"\n"); 
            }    
            out.write(descrip);  
            out.close(); 
            return(true);
        }  
        catch (Exception ex) {  
            System.out.println("com.ralretro.util.LogFile [escribir] "+ex.toString());
            // On failure the writer is closed if it was opened, and false is returned instead of
            // an exception.
            try { if (out != null) out.close(); } catch (Exception e) {}
            return(false);
        }  
    }
    
}
