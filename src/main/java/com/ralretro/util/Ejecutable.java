/*
 * Runs a console menu in a loop: option 1 builds a connection string through Conex2Arc, option 2
 * runs the menu migration, and option 3 or the end of input ends the program. Any other number, or
 * text that is not a number, prints an error and shows the menu again.
 */
package com.ralretro.util;

import com.ralretro.shells.Conex2Arc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class Ejecutable {

    /**
     * Input that is not a number is caught, and the method returns 0, which main reports as an
     * invalid option.
     */
    public static int menu() {
        int a = 0;
        String opc = "";
        try {
            BufferedReader tecla = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("Opciones Disponibles:\n");
            System.out.println("1. Crear Cadena Conexion.");
            System.out.println("2. Migracion Menu.");
            System.out.println("3. Salir.");
            opc = tecla.readLine();
            a = opc == null ? 3 : Integer.parseInt(opc); // fin de la entrada: Salir
        } catch (Exception ex) {
            System.out.println("\nUn error ha ocurrido...");
        }
        return a;
    }

    public static void main(String[] args) {
        // The loop ends only when menu returns 3; the switch's break leaves only the switch, so
        // the check below is what ends the loop.
        while (true) {
            int opcion = menu();
            switch (opcion) {
                case 1:
                    Conex2Arc cadenac = new Conex2Arc();
                    cadenac.Crea_Cadena();
                    break;
                case 2:
                    try {
                        Migracion_Menu migrar = new Migracion_Menu();
                        migrar.migra_menu();
                    } catch (SQLException ex) {
                        System.out.println("\nUn error ha ocurrido...");
                    }
                    break;
                case 3:
                    break;
                default:
                    System.err.println("Opcion Incorrecta");
            }
            if (opcion == 3) {
                break;
            }
        }
    }
}
