package com.ralretro.shells;

import com.ralretro.secure.Md5;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Usr2Hash {

	/**
	 * main, Permite generar un script .sql para la actualización de contraseñas
	 * conociendo el password en plano.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {

			BufferedReader tecla = new BufferedReader(new InputStreamReader(
					System.in));

			System.out
					.println("Generar script para actualizar password de usuario Fenix");
			System.out
					.println("======= ====== ==== ========== ======== == ======= =====\n");

			System.out.println("Login :");
			String login = tecla.readLine();

			System.out.println("Passwd:");
			String passwd = tecla.readLine();

			// Se duplican las comillas simples para no romper el literal SQL
			String loginSql = login == null ? null : login.replace("'", "''");

			System.out
					.println(" update sgusu001t set passw='"
							+ Md5.encriptar(passwd) + "' where login='"
							+ loginSql + "' ");

		} catch (Exception e) {
			System.out.println("\nUn error ha ocurrido...");
		}
	}

}
