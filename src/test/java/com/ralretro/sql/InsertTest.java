/*
 * Tests Insert on a fenix_seg connection. One test binds each addParam form into a committed
 * insert and reads the row back; the other runs an INSERT ... SELECT without commit and rolls it
 * back. Each test starts from emptied tables, two rows in rpnod001m and a new Conexion, which is
 * closed afterwards.
 */
package com.ralretro.sql;

import com.ralretro.BaseDatos;
import com.ralretro.connect.Conexion;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InsertTest {

    private static final String B = "fenix_seg";
    private Conexion c;

    @Before
    public void datos() throws Exception {
        BaseDatos.vaciar(B, "sgusu002a", "sgusu001m", "rpnod001m");
        BaseDatos.sql(B, "insert into rpnod001m (idend, nomnd) values (1, ?), (2, ?)", "n1", "n2");
        BaseDatos.conexion("Ventas", B);
        c = new Conexion("Ventas");
    }

    @After
    public void cerrar() {
        c.close();
    }

    private int nodos() throws Exception {
        PreparedStatement ps = c.getConexion().prepareStatement("select count(*) from rpnod001m");
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void cadaTipoDeParametroYCommit() throws Exception {
        Insert i = new Insert(c.getConexion());
        i.sentencia("ana", "sgusu001m", "ideus, logus, nomus, apeus, nfmus, nspus, ncous, intus, nicus",
                "?, ?, ?, ?, ?, ?, ?, ?, ?");
        i.addParam(1, Integer.valueOf(7));
        i.addParam(2, "dani");
        // The cast picks the Object form with a null value, while the next call passes a typed
        // null; both columns must read back as null, shown as '-'.
        i.addParam(3, (Object) null);
        i.addParamNull(4, Types.VARCHAR);
        i.addParam(5, Date.valueOf("2024-05-06"));
        i.addParam(6, Long.valueOf(3));
        i.addParam(7, Double.valueOf(4));
        // Unboxed int and long literals, unlike the boxed Integer and Long above.
        i.addParam(8, 5);
        i.addParam(9, 6L);
        assertTrue(i.ejecutar(true));
        // editados holds the affected row count as a string.
        assertEquals("1", i.editados);
        // concat_ws skips nulls, so coalesce is needed to keep the two null columns visible as '-'
        // in the joined string.
        assertEquals("dani/-/-/2024-05-06/3/4/5/6", BaseDatos.valor(B, "select concat_ws('/', logus, coalesce(nomus, '-'),"
                + " coalesce(apeus, '-'), nfmus, nspus, ncous, intus, nicus) from sgusu001m where ideus = ?", 7));
    }

    @Test
    public void insertSelectYRollback() throws Exception {
        Insert i = new Insert(c.getConexion());
        // A query stands in for VALUES, so one statement copies both rows with idend shifted by
        // the bound 10.0: 1 and 2 become 11 and 12, giving 2 edited rows and 4 in all.
        i.sentencia("ana", "rpnod001m", "idend, nomnd", "SELECT idend + ?, nomnd FROM rpnod001m");
        i.addParam(1, 10.0);
        // False leaves the transaction open, and nodos reads on the same connection, so it sees 4
        // rows until rollbackWork brings the count back to 2.
        i.ejecutar(false);
        assertEquals("2", i.editados);
        assertEquals(4, nodos());
        i.rollbackWork();
        assertEquals(2, nodos());
    }
}
