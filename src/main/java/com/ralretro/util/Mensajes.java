/*
 * Looks up a message text by its codid and codms pair in the sgetq005v table, over a "Ventas"
 * connection opened for each call.
 */
package com.ralretro.util;

import com.ralretro.connect.Conexion;
import com.ralretro.sql.Select;

import java.sql.ResultSet;

public class Mensajes {
    
    ArchivoErrores err = new ArchivoErrores();     
    
    /**
     * This is an ordinary method, not a constructor; it returns the trimmed texto of the first
     * matching row, "Mensaje no encontrado" when no row matches, and null on any exception.
     */
    public String Mensajes(String codid,String codms){
        String msg = "Mensaje no encontrado"; ResultSet tb; Conexion con = new Conexion("Ventas");
        try {
            Select sql = new Select(con.getConexion());
            tb = sql.ejecutarSelect("Select * from sgetq005v where codid = '" + escaparComillas(codid) + "' and codms ='" + escaparComillas(codms) + "'");
            if (tb.next()) msg = tb.getString("texto").trim();   
            tb.close(); sql.close();
            return msg;         
        }
        catch (Exception ex) {  
            System.out.println("[com.ralretro.util.Mensajes.Mensajes] "+ex.toString());
            err.Grabar("","com.ralretro.util.Mensajes.Mensajes",ex.toString()); return null;
        }
        finally { if (con.getConexion() != null) con.close(); }
    }
    
    // duplica las comillas simples para usar el valor dentro de un literal SQL
    private String escaparComillas(String valor){
        return valor == null ? null : valor.replace("'", "''");
    }
    
}
