package com.ralretro;

import com.informix.jdbc.IfxDriver;
import com.ralretro.secure.Encriptador;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Test support: rows in the databases that stubs/postgres.sh creates (straight on PostgreSQL),
 * and the connection files C:/msg/conex/<app>.txt that Conexion reads.
 */
public class BaseDatos {

    private static Connection abrir(String base) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + IfxDriver.servidor() + "/" + base, "postgres", "");
    }

    /** Runs one statement with its values as parameters. */
    public static void sql(String base, String sentencia, Object... valores) throws SQLException {
        try (Connection c = abrir(base); PreparedStatement ps = c.prepareStatement(sentencia)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ps.execute();
        }
    }

    /** The first column of the first row, or null when there is none. */
    public static String valor(String base, String consulta, Object... valores) throws SQLException {
        try (Connection c = abrir(base); PreparedStatement ps = c.prepareStatement(consulta)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Empties the tables. */
    public static void vaciar(String base, String... tablas) throws SQLException {
        for (String tabla : tablas) {
            sql(base, "delete from " + tabla);
        }
    }

    /** Writes C:/msg/conex/<app>.txt the way Ejecutable's option 1 does, for the database base. */
    public static void conexion(String app, String base) throws IOException {
        File file = new File("C:/msg/conex/" + app + ".txt");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file, false)) {
            out.write(Encriptador.encriptarCadena("com.informix.jdbc.IfxDriver") + "\n");
            out.write(Encriptador.encriptarCadena("jdbc:informix-sqli://localhost:1526/" + base + ":informixserver=fenix_tcp;") + "\n");
            out.write(Encriptador.encriptarCadena("informix") + "\n");
            out.write(Encriptador.encriptarCadena("informix"));
        }
    }
}
