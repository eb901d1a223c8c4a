/*
 * Tests Update and Delete on fenix_seg. establece_aplicacion must close the statement it uses and
 * throw on a closed connection. sentencia combines the caller's condition with ana's row rule on
 * rpnod001m, while beto's statements run without a rule. Each test refills the tables, writes the
 * Ventas connection file and opens a new Conexion, which is closed afterwards.
 */
package com.ralretro.sql;

import com.ralretro.BaseDatos;
import com.ralretro.connect.Conexion;
import com.ralretro.util.SqlUtilTest;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** ana (role 10) has the rule idend > 2 on rpnod001m in EREP; beto (role 20) has none. */
public class UpdateDeleteTest {

    private static final String B = "fenix_seg";
    private Conexion c;

    @Before
    public void datos() throws Exception {
        BaseDatos.vaciar(B, "sgusu002a", "sgusu001m", "sgapl001m", "sgper002m", "sgmod002a", "rpnod001m");
        BaseDatos.sql(B, "insert into sgapl001m (codap, nemap) values (1, ?)", "EREP");
        BaseDatos.sql(B, "insert into sgusu001m (ideus, logus) values (1, ?), (2, ?)", "ana", "beto");
        BaseDatos.sql(B, "insert into sgper002m (idabd) values (10), (20)");
        BaseDatos.sql(B, "insert into sgusu002a (ideus, codap, idabd) values (1, 1, 10), (2, 1, 20)");
        BaseDatos.sql(B, "insert into sgmod002a (codap, idabd, notap, perap) values (1, 10, ?, ?)", "rpnod001m", "idend > 2");
        BaseDatos.sql(B, "insert into rpnod001m (idend, nomnd) values (1, ?), (2, ?), (3, ?), (4, ?)", "n1", "n2", "n3", "n4");
        BaseDatos.conexion("Ventas", B);
        c = new Conexion("Ventas");
    }

    @After
    public void cerrar() {
        c.close();
    }

    private static String nodos() throws Exception {
        // Lists every node as idend:dipend in idend order, with '-' for a null dipend, so one
        // string shows which rows a statement changed.
        return BaseDatos.valor(B, "select string_agg(idend || ':' || coalesce(dipend, '-'), ',' order by idend) from rpnod001m");
    }

    @Test
    public void establece_aplicacionCierraSuConsultaYAvisaSiFalla() throws Exception {
        List<Statement> hechas = new ArrayList<Statement>();
        // anotando records each Statement the wrapped connection creates in hechas; the first
        // entry is the one establece_aplicacion used.
        new Update(SqlUtilTest.anotando(c.getConexion(), hechas)).establece_aplicacion("EREP");
        assertTrue(hechas.get(0).isClosed());
        c.getConexion().close();
        // Delete must also let the failure on a closed connection reach the caller.
        assertThrows(Exception.class, () -> new Delete(c.getConexion()).establece_aplicacion("EREP"));
    }

    @Test
    public void updateConReglaYSinElla() throws Exception {
        Update u = new Update(c.getConexion());
        u.establece_aplicacion("EREP");
        // ana's rule idend > 2 plus nomnd <> 'n4' leaves only row 3, hence one edited row.
        u.sentencia("ana", "rpnod001m", "dipend = ?", "nomnd <> ?");
        u.addParam(1, "x");
        u.addParam(2, "n4");
        u.ejecutar(true);
        assertEquals("1", u.editados);
        // beto has no rule, so idend < 3 updates rows 1 and 2.
        u.sentencia("beto", "rpnod001m", "dipend = ?", "idend < ?");
        u.addParam(1, "y");
        u.addParam(2, 3);
        u.ejecutar(true);
        assertEquals("2", u.editados);
        // Row 4 matched neither statement and keeps its null, shown as '-'.
        assertEquals("1:y,2:y,3:x,4:-", nodos());
    }

    @Test
    public void deleteConReglaYSinElla() throws Exception {
        Delete d = new Delete(c.getConexion());
        d.establece_aplicacion("EREP");
        // The rule idend > 2 and nomnd <> 'n4' together delete only row 3.
        d.sentencia("ana", "rpnod001m", "nomnd <> ?");
        d.addParam(1, "n4");
        d.ejecutar(true);
        assertEquals("1", d.editados);
        d.sentencia("beto", "rpnod001m", "idend < ?");
        // With no rule, idend < 2 deletes row 1 for beto, leaving rows 2 and 4.
        d.addParam(1, 2);
        d.ejecutar(true);
        assertEquals("1", d.editados);
        assertEquals("2:-,4:-", nodos());
    }
}
