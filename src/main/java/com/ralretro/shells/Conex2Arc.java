/*
 * Prompts on the console for the parts of an Informix JDBC URL, then for a user and a password.
 * Any answer shorter than two characters takes a built-in default. The driver, URL, user and
 * password are written as four encoded lines in the order Conexion reads them back, and the same
 * encoded lines are also printed. Any error, including end of input, ends with a generic message.
 */
package com.ralretro.shells;

import com.ralretro.secure.Encriptador;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class Conex2Arc {

	public void Crea_Cadena() {

		try {

			BufferedReader tecla = new BufferedReader(new InputStreamReader(
					System.in));

			try {

				System.out.println("Definir Cadena de Conexion");
				System.out.println("======= ====== == ========");

				String driver = "com.informix.jdbc.IfxDriver";
				String url = "jdbc:informix-sqli://";
				String urlAux = "";

				System.out.println("Host [192.168.220.12]:");
				urlAux = tecla.readLine();

				// An empty or one-character answer counts as no answer, so the default part is
				// used.
				if (urlAux.length() < 2) {
					url = url + "192.168.220.12:";
				} else {
					url = url + urlAux + ":";
				}

				System.out.println("Puerto [1526]:");
				urlAux = tecla.readLine();

				if (urlAux.length() < 2) {
					url = url + "1526/";
				} else {
					url = url + urlAux + "/";
				}

				System.out.println("Base de Datos [fenix_ventas]:");
				urlAux = tecla.readLine();

				if (urlAux.length() < 2) {
					url = url + "fenix_ventas:informixserver=";
				} else {
					url = url + urlAux + ":informixserver=";
				}

				System.out.println("InformixServer [fenix_tcp]:");
				urlAux = tecla.readLine();

				if (urlAux.length() < 2) {
					url = url + "fenix_tcp;";
				} else {
					url = url + urlAux + ";";
				}

				System.out.println("User [informix]:");
				String user = tecla.readLine();

				if (user.length() < 2) {
					user = "informix";
				}

				System.out.println("Password [informix]:");
				String passwd = tecla.readLine();

				if (passwd.length() < 2) {
					passwd = "informix";
				}

				System.out.println("\nIndique la Ruta del Archivo:");
				urlAux = tecla.readLine();

				// An empty path picks the default file; getAbsoluteFile resolves a relative path
				// so getParentFile yields a directory to create.
				File file = new File(urlAux.length() < 1 ? "C:/seguridad.txt" : urlAux).getAbsoluteFile();

				if (!file.getParentFile().isDirectory()) {
					file.getParentFile().mkdirs();
				}

				// The false flag overwrites any existing file; the last line has no trailing
				// newline, and readLine still returns it as the fourth line.
				FileWriter out = new FileWriter(file, false);

				out.write(Encriptador.encriptarCadena(driver) + "\n");
				out.write(Encriptador.encriptarCadena(url) + "\n");
				out.write(Encriptador.encriptarCadena(user) + "\n");
				out.write(Encriptador.encriptarCadena(passwd));

				out.close();

				System.out.println(Encriptador.encriptarCadena(driver));
				System.out.println(Encriptador.encriptarCadena(url));
				System.out.println(Encriptador.encriptarCadena(user));
				System.out.println(Encriptador.encriptarCadena(passwd));

			} catch (Exception e) {
				System.out.println("\nUn error ha ocurrido...");
			}

		} catch (Exception ex) {
			System.out.println("\nUn error ha ocurrido...");
		}

	}

}
