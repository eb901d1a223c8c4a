/*
 * Opens one JDBC connection per instance from a per-application file of four encoded lines,
 * decoded with Encriptador in the order driver class, URL, user, password, which is the order
 * Conex2Arc writes them. The connection keeps auto-commit off and read-uncommitted isolation, so
 * callers must commit. Any failure is printed and recorded through ArchivoErrores, and the
 * connection stays null.
 */
package com.ralretro.connect;

import com.ralretro.secure.Encriptador;
import com.ralretro.util.ArchivoErrores;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;

public class Conexion {
	private Connection _con = null;
	private static ArchivoErrores err = new ArchivoErrores();

	public Conexion(String app) {
		FileReader in;
		// Lines missing from the file keep the empty string, so a short file reaches forName or
		// getConnection with blanks and ends in the catch.
		String[] cadena = { "", "", "", "" };
		int i = 0;

		try {
			File file = new File("C:/msg/conex/" + app + ".txt");
			in = new FileReader(file);
			BufferedReader bufer = new BufferedReader(in);

			if (bufer != null) {

				try {
					while (i < 4 && ((cadena[i] = bufer.readLine()) != null)) {
						cadena[i] = Encriptador.desEncriptarCadena(cadena[i]);
						i++;
					}
				} finally {
					bufer.close();
					in.close();
				}

			}

			Class.forName(cadena[0]);
			this._con = DriverManager.getConnection(cadena[1], cadena[2],
					cadena[3]);
			this._con.setAutoCommit(false);

			this._con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

		} catch (Exception ex) {

			System.out.println("[Conexión][com.ralretro.connect.Conexion.Conexion] "
					+ ex.toString());

			err.Grabar(
					"Conexión",
					"com.ralretro.connect.Conexion.Conexion",
					ex.toString());

		}
	}

	/**
	 * getConexion, retorna el objeto de conexión
	 * 
	 * @return Connection - Es un objeto de conexión
	 */
	public Connection getConexion() {
		return this._con;
	}

	/**
	 * close, realiza el cierre de la conexión
	 */
	public void close() {
		try {
			if (!this._con.isClosed()) {
				this._con.close();

			}
		} catch (Exception ex) {

			System.out
					.println("[Conexión][com.ralretro.connect.Conexion.getConexion] "
							+ ex.toString());

			err.Grabar(
					"Conexión",
					"com.ralretro.connect.Conexion.getConexion",
					ex.toString());

		}
	}

}
