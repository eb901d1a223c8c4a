/*
 * Tests Select on fenix_seg. sentencia must add the role's row rule and the module filter, join
 * listed tables itself, keep Informix OUTER syntax and bind parameters. The tests also cover
 * UNION, INTO TEMP and a connection that Select opens from configuration. Each test empties and
 * refills the tables, writes the Ventas connection file and opens a new Conexion, which is closed
 * afterwards.
 */
package com.ralretro.sql;

import com.ralretro.BaseDatos;
import com.ralretro.connect.Conexion;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

/**
 * Select through Conexion on the stand-in: ana (role 10) has the rule idend > 2 on rpnod001m and
 * the filter nomnd = 'n4' in module EREP0015; beto (role 20) has neither.
 */
public class SelectTest {

    private static final String B = "fenix_seg";
    private Conexion c;

    @Before
    public void datos() throws Exception {
        // Every table is cleared before any insert, so rows left by other test classes in this
        // database cannot change the results.
        BaseDatos.vaciar(B, "sgusu002a", "sgusu001m", "sgapl001m", "sgper002m", "sgmod002a", "sgmod001m", "sgmod004a", "rpnod001m");
        BaseDatos.sql(B, "insert into sgapl001m (codap, nemap) values (1, ?), (2, ?)", "EREP", "OTRA");
        BaseDatos.sql(B, "insert into sgusu001m (ideus, logus) values (1, ?), (2, ?), (3, ?)", "ana", "beto", "caro");
        BaseDatos.sql(B, "insert into sgper002m (idabd) values (10), (20)");
        BaseDatos.sql(B, "insert into sgusu002a (ideus, codap, idabd) values (1, 1, 10), (2, 1, 20)");
        // Row rules are stored as SQL text keyed by application, role and table.
        BaseDatos.sql(B, "insert into sgmod002a (codap, idabd, notap, perap) values (1, 10, ?, ?)", "rpnod001m", "idend > 2");
        BaseDatos.sql(B, "insert into sgmod001m (codmo, codap) values (?, 1)", "EREP0015");
        // The module filter is keyed by module code, role and table; sgmod001m ties module
        // EREP0015 to application 1.
        BaseDatos.sql(B, "insert into sgmod004a (codmo, idabd, notap, filre) values (?, 10, ?, ?)", "EREP0015", "rpnod001m", "nomnd = 'n4'");
        BaseDatos.sql(B, "insert into rpnod001m (idend, nomnd) values (1, ?), (2, ?), (3, ?), (4, ?)", "n1", "n2", "n3", "n4");
        BaseDatos.conexion("Ventas", B);
        c = new Conexion("Ventas");
    }

    @After
    public void cerrar() {
        c.close();
    }

    /** The rows, sorted, as "col/col,col/col". */
    private static String filas(ResultSet rs) throws Exception {
        List<String> filas = new ArrayList<String>();
        while (rs.next()) {
            String fila = rs.getString(1);
            // Starts at 2 because the first column opens the string without a slash.
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                fila += "/" + rs.getString(i);
            }
            filas.add(fila);
        }
        // Sorting makes the comparison independent of row order, since no query here has ORDER BY.
        Collections.sort(filas);
        return String.join(",", filas);
    }

    private Select select() throws Exception {
        Select s = new Select(c.getConexion());
        // The application code is looked up, so getApl then returns 1, the codap inserted for
        // EREP.
        s.establece_aplicacion("EREP");
        return s;
    }

    @Test
    public void reglaDelUsuarioYFiltroDelModulo() throws Exception {
        Select s = select();
        assertEquals(1, s.getApl());
        // The rule idend > 2 keeps rows 3 and 4 of the four.
        s.sentencia("ana", "idend", "rpnod001m", "", "", "");
        assertEquals("3,4", filas(s.ejecutar()));
        s.sentencia("beto", "idend", "rpnod001m", "", "", "");
        assertEquals("1,2,3,4", filas(s.ejecutar()));
        // With the module code as well, the result narrows to row 4, whose nomnd is n4.
        s.sentencia("ana", "idend", "rpnod001m", "", "", "", "EREP0015");
        assertEquals("4", filas(s.ejecutar()));
    }

    @Test
    public void unFalloAlArmarLaSentenciaLlegaAlLlamador() throws Exception {
        Select s = select();
        // Closing the connection makes any query that sentencia runs while building the statement
        // fail; both overloads must throw rather than swallow it.
        c.getConexion().close();
        assertThrows(Exception.class, () -> s.sentencia("ana", "idend", "rpnod001m", "", "", ""));
        assertThrows(Exception.class, () -> s.sentencia("ana", "idend", "rpnod001m", "", "", "", "EREP0015"));
    }

    @Test
    public void tablasRelacionadasYSinRelacion() throws Exception {
        Select s = select();
        // The caller writes no join condition, yet only two pairs come back, so sentencia must
        // join u and c on ideus.
        s.sentencia("ana", "u.logus, c.codap", "sgusu001m u, sgusu002a c", "", "", "");
        assertEquals("ana/1,beto/1", filas(s.ejecutar()));
        // no foreign key: both tables keep their aliases, which replace the names in fields and condition
        String campos = "rpnod001m.nomnd, sgper002m.idabd";
        String cond = "rpnod001m.idend * 10 = sgper002m.idabd";
        s.sentencia("beto", campos, "rpnod001m n, sgper002m b", cond, "", "");
        // idend * 10 = idabd pairs node 1 with role 10 and node 2 with role 20; nodes 3 and 4 have
        // no role 30 or 40, and beto has no rule.
        assertEquals("n1/10,n2/20", filas(s.ejecutar()));
        s.sentencia("beto", campos, "rpnod001m n, sgper002m b", cond, "", "", "EREP0015");
        // beto has no filter in EREP0015, so adding the module changes nothing.
        assertEquals("n1/10,n2/20", filas(s.ejecutar()));
    }

    @Test
    public void outerDaLaFormaDeInformix() throws Exception {
        Select s = select();
        s.sentencia("ana", "u.logus, c.codap", "sgusu001m u, OUTER sgusu002a c", "", "", "");
        // Whitespace is collapsed before comparing, so only the tokens and their order count.
        assertEquals("SELECT u.logus, c.codap FROM sgusu001m u,OUTER sgusu002a c Where u.ideus=c.ideus",
                s.getSqlQuery().replaceAll("\\s+", " ").trim());
    }

    @Test
    public void addParamYEjecutarSelect() throws Exception {
        Select s = select();
        s.sentencia("ana", "idend", "rpnod001m", "idend > ? and idend < ? and nomnd <> ?", "", "");
        // Long, Double and String bound by position: 0 < idend < 5 and nomnd <> 'n4' leave 1, 2
        // and 3, and ana's rule keeps only 3.
        s.addParam(1, 0L);
        s.addParam(2, Double.valueOf(5));
        s.addParam(3, "n4");
        assertEquals("3", filas(s.ejecutar()));
        // The given text runs unchanged: the count is 4 although ana's statement sees only two
        // rows.
        assertEquals("4", filas(s.ejecutarSelect("select count(*) from rpnod001m")));
    }

    @Test
    public void unionEIntoTemp() throws Exception {
        Select s1 = select();
        s1.sentencia("ana", "idend", "rpnod001m", "", "", "");
        Select s2 = select();
        s2.sentencia("beto", "idend", "rpnod001m", "idend = 1", "", "");
        Select s = select();
        s.union(s1, s2);
        // ana's rows 3 and 4 plus beto's row 1; the two sets are disjoint.
        assertEquals("1,3,4", filas(s.ejecutar_Union()));

        s1.sentencia("ana", "idend, nomnd", "rpnod001m", "", "", "");
        // A temp table belongs to the database session, so the select that follows on the same
        // connection can read it.
        s1.ejecutarIntoTemp("tmp_nodos");
        assertEquals("3/n3,4/n4", filas(s1.ejecutarSelect("select idend, nomnd from tmp_nodos")));
    }

    @Test
    public void conexionTomaElUsuarioDeLaConfiguracion() throws Exception {
        Select sin = new Select(null);
        // With a null connection Select opens its own; this first check only asserts the session
        // user is not the literal seguridad.
        sin.conexion();
        assertNotEquals("seguridad", filas(sin.ejecutarSelect("select current_user"))); // no account in the code
        // With fenix.usuario set, the opened connection logs in as that user; finally clears the
        // property so other tests see the default.
        System.setProperty("fenix.usuario", "db_user");
        try {
            Select s = new Select(null);
            s.conexion();
            assertEquals("db_user", filas(s.ejecutarSelect("select current_user")));
        } finally {
            System.clearProperty("fenix.usuario");
        }
    }
}
