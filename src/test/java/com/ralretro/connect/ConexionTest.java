/*
 * Integration tests for Conexion and ConnectionPool against the PostgreSQL databases that
 * BaseDatos reaches. A connection file written by BaseDatos gives a working connection, and a
 * missing file leaves the connection null and adds a line to the error log. A pool starts with
 * open connections, hands out distinct ones and closes them all. The tests write under
 * C:/msg/conex and read msg/errores/errores.txt, so both paths must be usable.
 */
package com.ralretro.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralretro.BaseDatos;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class ConexionTest {

    @Test
    public void archivoDeConexionDaUnaConexionViva() throws Exception {
        // The file for Prueba must exist before Conexion reads it, and emptying the table makes
        // the inserted row the only match.
        BaseDatos.conexion("Prueba", "fenix_ventas");
        BaseDatos.vaciar("fenix_ventas", "sgetq005v");
        BaseDatos.sql("fenix_ventas", "insert into sgetq005v(codid, codms, texto) values(?, ?, ?)", "GEN", "M1", "Hola");
        Conexion c = new Conexion("Prueba");
        ResultSet rs = c.getConexion().createStatement().executeQuery("select texto from sgetq005v where codms = 'M1'");
        assertTrue(rs.next());
        assertEquals("Hola", rs.getString(1));
        c.close();
        assertTrue(c.getConexion().isClosed());
    }

    @Test
    public void archivoQueFaltaDejaLaConexionNulaYGrabaElError() throws Exception {
        // Deleting first ensures the file is absent even if an earlier run left one.
        new File("C:/msg/conex/NoExiste.txt").delete();
        assertNull(new Conexion("NoExiste").getConexion());
        String errores = new String(Files.readAllBytes(new File("msg/errores/errores.txt").toPath()), "UTF-8");
        // The line follows ArchivoErrores.Grabar's format, [user][class] and then the exception
        // text; the user slot here holds the literal Conexión.
        assertTrue(errores.contains("[Conexión][com.ralretro.connect.Conexion.Conexion] java.io.FileNotFoundException"));
    }

    @Test
    public void poolDeConexionesDesdeArchivoDePropiedades() throws Exception {
        File propiedades = File.createTempFile("pool", ".properties");
        try (FileWriter out = new FileWriter(propiedades)) {
            out.write("DATABASE=fenix_ventas\n");
        }
        String fisicas = "select count(*) from pg_stat_activity where usename = 'db_user' and datname = 'fenix_ventas'";
        // Only DATABASE is set in the properties file; the next assertion expects two open
        // connections right after construction.
        ConnectionPool pool = new ConnectionPool("com.informix.jdbc.IfxDriver", propiedades.getPath(), "db_user", "clave", 3, 2, false);
        assertEquals(2, pool.totalConnections());
        Connection con = pool.obtenerConexion(), otra = pool.obtenerConexion();
        ResultSet rs = con.createStatement().executeQuery("select current_user, count(*) from sgapl001m");
        assertTrue(rs.next());
        assertEquals("db_user", rs.getString(1));
        assertTrue(con != otra && !otra.isClosed());
        // After free the total stays 2 and pg_stat_activity still counts two sessions for db_user,
        // so the freed connection was kept rather than closed.
        pool.free(con);
        assertEquals(2, pool.totalConnections());
        assertEquals("2", BaseDatos.valor("fenix_ventas", fisicas));
        pool.closeAllConnections();
        assertEquals(0, pool.totalConnections());
        assertTrue(con.isClosed() && otra.isClosed());
        // Server sessions can linger briefly after close, so the count is polled up to 50 times at
        // 100 ms, about 5 seconds, before the final check.
        for (int i = 0; i < 50 && !"0".equals(BaseDatos.valor("fenix_ventas", fisicas)); i++) {
            Thread.sleep(100);
        }
        assertEquals("0", BaseDatos.valor("fenix_ventas", fisicas));
    }
}
