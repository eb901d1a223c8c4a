/*
 * Checks SqlUtil against the "Seguridad" connection on fenix_seg. The first test looks up the
 * foreign key from sgusu001m to sgusu002a and its key columns, builds join text from it, and
 * checks that every statement SqlUtil opened is closed. The second test creates a parent and a
 * child table whose foreign key column is named differently from the parent key, checks the
 * condition and join built for them, and drops both tables afterwards.
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralretro.BaseDatos;
import com.ralretro.connect.Conexion;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SqlUtilTest {

    /** con, adding to hechas every statement it makes. */
    public static Connection anotando(final Connection con, final List<Statement> hechas) {
        // Passes every call on to con unchanged and records any Statement it returns, so the test
        // can inspect each statement SqlUtil opened.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, metodo, args) -> {
                    Object r = metodo.invoke(con, args);
                    if (r instanceof Statement) {
                        hechas.add((Statement) r);
                    }
                    return r;
                });
    }

    @Test
    public void elCatalogoDaLaLlaveForaneaEntreUsuariosYAplicaciones() throws Exception {
        BaseDatos.conexion("Seguridad", "fenix_seg");
        List<Statement> hechas = new ArrayList<Statement>();
        SqlUtil util = new SqlUtil(anotando(new Conexion("Seguridad").getConexion(), hechas));

        // The lookup is directional: index 1 holds the parent table and index 3 the child, and
        // reversing the arguments gives null.
        String[] rel = util.Relacionados("sgusu001m", "sgusu002a");
        assertEquals("sgusu001m", rel[1]);
        assertEquals("sgusu002a", rel[3]);
        assertNull(util.Relacionados("sgusu002a", "sgusu001m"));

        // rel[0] is parsed as a number to fetch the primary key columns; the single column is
        // ideus.
        List<String[]> pk = util.Obtener_pk(Integer.parseInt(rel[0]));
        assertEquals(1, pk.size());
        assertEquals("ideus", pk.get(0)[1]);
        assertEquals("ideus", util.Obtener_fk(Integer.parseInt(rel[4]), Integer.parseInt(rel[2])).get(0)[1]);

        // Each row is {"", table, alias}, with the child listed first, yet the expected join
        // starts from the parent u.
        String[][] tablas = {{"", "sgusu002a", "c"}, {"", "sgusu001m", "u"}};
        assertEquals(" sgusu001m u join sgusu002a c on(u.ideus=c.ideus) ", util.join(tablas, ""));
        // When the given condition already links the same two tables, join returns an empty string
        // rather than a second join.
        assertEquals("", util.join(tablas, "sgusu001m.ideus = sgusu002a.ideus"));
        // every catalog query is closed once read
        for (Statement s : hechas) {
            assertTrue(s.isClosed());
        }
    }

    @Test
    public void laColumnaDelHijoEsLaDeSuLlaveForanea() throws Exception {
        // The tables are created before the connection is opened.
        BaseDatos.sql("fenix_seg", "create table t21pais (idpai integer primary key)");
        BaseDatos.sql("fenix_seg", "create table t21ciudad (idciu integer primary key, pais integer references t21pais)");
        BaseDatos.conexion("Seguridad", "fenix_seg");
        Conexion c = new Conexion("Seguridad");
        try {
            SqlUtil util = new SqlUtil(c.getConexion());
            String[][] tablas = {{"", "t21ciudad", "c"}, {"", "t21pais", "p"}};
            // The condition pairs the parent key idpai with the child column pais, so columns are
            // matched through the foreign key, not by name.
            assertEquals(" p.idpai=c.pais ", util.add_condiciones_natural(tablas));
            assertEquals(" t21pais p join t21ciudad c on(p.idpai=c.pais) ", util.join(tablas, ""));
            assertEquals("", util.join(tablas, "t21pais.idpai = t21ciudad.pais"));
        } finally {
            // Runs even when an assertion fails, so the tables never outlive the test.
            c.close();
            BaseDatos.sql("fenix_seg", "drop table t21ciudad, t21pais");
        }
    }
}
