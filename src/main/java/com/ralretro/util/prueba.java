package com.ralretro.util;

import com.ralretro.connect.Conexion;
import com.ralretro.sql.Select;

/**
 * Manual run of Select.sentencia over the "Replix" connection. Any exception is printed with its
 * stack trace.
 */
public class prueba {

	public static void main(String[] args) {
		Conexion c = new Conexion("Replix");
		Barra b = new Barra("Wmereplix");
		b.setCon(c.getConexion());
		try {
			Select s = new Select(c.getConexion());
			s.establece_aplicacion("EREP");
			s.sentencia("usuario_demo"," rpnod001m.idend,rpnod001m.nomnd,rpnod001m.dipnd,rpnod001m.dipend","rpnod001m","","","","EREP0015");
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
