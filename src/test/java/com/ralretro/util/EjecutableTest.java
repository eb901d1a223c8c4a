/*
 * Drives the console program Ejecutable.main with scripted input and checks what it writes. Option
 * 1 writes encrypted connection files, and option 2 migrates an application's menu from the
 * fenixp_seg tables into the fenix_seg module tables. Option 3 ends the program, and any other
 * number is reported as incorrect. datos seeds both databases before each test, and restaurar puts
 * back the real standard streams afterwards. The timeouts end a test whose program never finishes.
 */
package com.ralretro.util;

import static com.ralretro.BaseDatos.sql;
import static com.ralretro.BaseDatos.vaciar;
import static com.ralretro.BaseDatos.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralretro.connect.Conexion;
import com.ralretro.secure.Encriptador;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Ejecutable as typed at a terminal: each read of standard input gives one line. */
public class EjecutableTest {

    /**
     * The real streams are saved when the test instance is created so that restaurar can reinstate
     * them after ejecutar swaps them.
     */
    private final InputStream in = System.in;
    private final PrintStream out = System.out, err = System.err;

    /** Runs main with these lines typed; returns what it printed on out and err. */
    private static String ejecutar(String... lineas) {
        // Each queued array is one typed line with its newline, and a read hands back bytes from
        // at most one line. For example, a 4-byte read of "9088\n" copies "9088" and pushes "\n"
        // back to the front of the queue, so it is read next.
        final Deque<byte[]> cola = new ArrayDeque<>();
        for (String l : lineas) {
            cola.add((l + "\n").getBytes());
        }
        System.setIn(new InputStream() {
            public int read() {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0];
            }

            public int read(byte[] b, int off, int len) {
                // Running out of lines fails the test at once with AssertionError, instead of
                // returning end of input to the program.
                if (cola.isEmpty()) {
                    throw new AssertionError("the program asked for more input");
                }
                byte[] l = cola.poll();
                int n = Math.min(len, l.length);
                System.arraycopy(l, 0, b, off, n);
                if (n < l.length) {
                    cola.push(Arrays.copyOfRange(l, n, l.length));
                }
                return n;
            }
        });
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // out and err share one buffer, so the returned text interleaves both streams in the order
        // written; autoflush keeps each println in the buffer.
        System.setOut(new PrintStream(salida, true));
        System.setErr(new PrintStream(salida, true));
        Ejecutable.main(new String[0]);
        return salida.toString();
    }

    /**
     * Summarises module state as a single string: every sgmod001m row with its columns joined by |
     * and rows joined by ; in codmo order. The codmo lists of sgmod003a and sgmod004a follow,
     * separated by " / ". Tests compare this string before and after a run.
     */
    private static String filas() throws Exception {
        return valor("fenix_seg", "select string_agg(concat_ws('|', codem, codmo, codap, padmo, texmo, tlimo, opcmo, vismo,"
                + " tipmo, ordmo, cusuc, cusua), ';' order by codmo) from sgmod001m")
                + " / " + valor("fenix_seg", "select string_agg(codmo, ',' order by codmo) from sgmod003a")
                + " / " + valor("fenix_seg", "select string_agg(codmo, ',' order by codmo) from sgmod004a");
    }

    @Before
    public void datos() throws Exception {
        vaciar("fenix_seg", "sgmod003a", "sgmod004a", "sgmod001m", "sgapl001m");
        vaciar("fenixp_seg", "sgapl001t", "sgapl002t");
        // VENT and COMP both belong to company E1, with codap 12 and 13; only VENT gets source
        // menu rows in fenixp_seg.
        sql("fenix_seg", "insert into sgapl001m (codap, nemap, codem) values (?, ?, ?), (?, ?, ?)", 12, "VENT", "E1", 13, "COMP", "E1");
        sql("fenixp_seg", "insert into sgapl001t (coapl) values (?)", "VENT");
        String fila = "insert into sgapl002t (coapl, clave, padre, texto, tlink, opcio, visib, tipo, orden) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Some source values carry trailing spaces, such as "Ventas " and "1 ", which the expected
        // migrated rows show trimmed.
        sql("fenixp_seg", fila, "VENT", "VENT0001", "VENT@@@@", "Ventas ", "v.jsp ", "1 ", "t", 1, 1);
        sql("fenixp_seg", fila, "VENT", "VENT0002", "VENT0001", "Pedidos", "p.jsp", "2 ", "1", 2, 1);
        sql("fenixp_seg", fila, "VENT", "VENT0003", "VENT0002", "Alta", "a.jsp", "3", "f", 3, 1);
        // VENT0004 has tipo 2 and VENT0005 hangs under it; neither appears among the expected
        // migrated rows.
        sql("fenixp_seg", fila, "VENT", "VENT0004", "VENT0001", "Boton", "b.jsp", "4", "t", 4, 2);
        sql("fenixp_seg", fila, "VENT", "VENT0005", "VENT0004", "Bajo boton", "c.jsp", "5", "t", 1, 1);
        // Each module table starts with one old VENT row and one COMP row, so the tests can see
        // the VENT rows replaced while the COMP row stays.
        for (String tabla : new String[]{"sgmod001m (codmo)", "sgmod003a (codmo)", "sgmod004a (codmo)"}) {
            sql("fenix_seg", "insert into " + tabla + " values (?), (?)", "VENTVIEJO", "COMP0001");
        }
    }

    @After
    public void restaurar() {
        System.setIn(in);
        System.setOut(out);
        System.setErr(err);
    }

    @Test(timeout = 60000)
    public void opcion1EscribeElArchivoEnLaRutaIndicadaYConexionLoAbre() throws Exception {
        // Both files are deleted first so the reads below see only what this run wrote.
        File defecto = new File("C:/seguridad.txt"), archivo = new File("C:/msg/conex/EjecPrueba.txt");
        defecto.delete();
        archivo.delete();
        // The first option 1 answers host, port, database, server, user, password and path. The
        // second option 1 answers all seven prompts with empty lines, and the program is expected
        // to write built-in defaults to C:/seguridad.txt.
        ejecutar("1", "10.1.2.3", "9088", "fenix_seg", "srv_tcp", "seguridad", "clave1", "C:/msg/conex/EjecPrueba.txt",
                "1", "", "", "", "", "", "", "", "3");
        List<String> typed = Files.readAllLines(archivo.toPath());
        List<String> vacio = Files.readAllLines(defecto.toPath());
        String[] esperado = {"com.informix.jdbc.IfxDriver", "jdbc:informix-sqli://10.1.2.3:9088/fenix_seg:informixserver=srv_tcp;",
            "seguridad", "clave1", "com.informix.jdbc.IfxDriver",
            "jdbc:informix-sqli://192.168.220.12:1526/fenix_ventas:informixserver=fenix_tcp;", "informix", "informix"};
        // Each file holds four encrypted lines: driver, URL, user and password. Indexes 0 to 3
        // read the typed file and 4 to 7 read the default file, using i % 4.
        for (int i = 0; i < 8; i++) {
            assertEquals(esperado[i], Encriptador.desEncriptarCadena((i < 4 ? typed : vacio).get(i % 4)));
        }
        // The file written under the name EjecPrueba must open a real connection as the typed user
        // on the typed database.
        Conexion conexion = new Conexion("EjecPrueba");
        try (Connection c = conexion.getConexion(); ResultSet rs = c.createStatement().executeQuery("select current_user, current_database()")) {
            assertTrue(rs.next());
            assertEquals("seguridad fenix_seg", rs.getString(1) + " " + rs.getString(2));
        }
    }

    @Test(timeout = 60000)
    public void opcion2MigraElMenuYUnaSegundaVezDaLasMismasFilas() throws Exception {
        String salida = ejecutar("2", "ven", "ventas", "vent", "E1", "3");
        // Counting the prompt three times shows that "ven" and "ventas" are asked again and "vent"
        // is accepted.
        assertEquals(3, salida.split("Introduzca el Nemotecnico", -1).length - 1);
        // Expected rows, with examples: codap 12 comes from sgapl001m, opcio "2 " is stored as
        // 2000000, visib "1" or "t" becomes V and "f" becomes I. VENTVIEJO is gone from all three
        // tables, while COMP0001 stays.
        String esperado = "COMP0001"
                + ";E1|VENT0001|12|VENT@@@@|Ventas|v.jsp|1000000|V|1|1|fsadministrador|fsadministrador"
                + ";E1|VENT0002|12|VENT0001|Pedidos|p.jsp|2000000|V|2|1|fsadministrador|fsadministrador"
                + ";E1|VENT0003|12|VENT0002|Alta|a.jsp|3000000|I|3|1|fsadministrador|fsadministrador"
                + " / COMP0001 / COMP0001";
        assertEquals(esperado, filas());
        // A second migration with the same input must leave identical rows, with no duplicates.
        ejecutar("2", "VENT", "E1", "3");
        assertEquals(esperado, filas());
    }

    @Test(timeout = 60000)
    public void opcion2SinLaAplicacionNoCambiaNada() throws Exception {
        String antes = filas();
        // VENT is registered only for E1, and COMP has no source application row, so both attempts
        // are reported as missing.
        String salida = ejecutar("2", "VENT", "E2", "2", "COMP", "E1", "3");
        assertEquals(2, salida.split("Las Aplicaciones No existen", -1).length - 1);
        assertEquals(antes, filas());
    }

    @Test(timeout = 60000)
    public void opcion2QueFallaDejaElMenuAnterior() throws Exception {
        // A second source row with key VENT0003 is added; the run must then change nothing, so the
        // old module rows survive the failed migration.
        sql("fenixp_seg", "insert into sgapl002t (coapl, clave, padre, texto, tlink, opcio, visib, tipo, orden) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "VENT", "VENT0003", "VENT0001", "Alta", "a.jsp", "3", "f", 3, 2);
        String antes = filas();
        ejecutar("2", "VENT", "E1", "3");
        assertEquals(antes, filas());
    }

    @Test(timeout = 60000)
    public void opcion2SinServidorGrabaLaCausa() {
        // Collects the records logged by Migracion_Menu so the test can check that exactly one
        // failure was logged.
        final List<LogRecord> registros = new ArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                registros.add(r);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger(Migracion_Menu.class.getName()).addHandler(h);
        // Pointing informix.postgres at port 1 makes the connection fail. finally restores the
        // address and removes the handler so later tests are unaffected.
        String servidor = System.getProperty("informix.postgres", "127.0.0.1:5432");
        System.setProperty("informix.postgres", "127.0.0.1:1");
        String salida;
        try {
            salida = ejecutar("2", "VENT", "E1", "3");
        } finally {
            System.setProperty("informix.postgres", servidor);
            Logger.getLogger(Migracion_Menu.class.getName()).removeHandler(h);
        }
        assertEquals(1, registros.size());
        assertTrue(registros.get(0).getThrown() instanceof SQLException);
        assertTrue(salida.contains("Un error ha ocurrido..."));
        // After the error the menu is printed a second time, so the program returns to its loop
        // instead of ending.
        assertEquals(2, salida.split("3. Salir.", -1).length - 1); // the menu is shown again
    }

    @Test(timeout = 60000)
    public void opcion3TerminaYOtroNumeroEsIncorrecto() {
        // 7 is outside options 1 to 3, so the program prints the error and shows the menu again
        // before 3 ends it.
        String salida = ejecutar("7", "3");
        assertTrue(salida.contains("Opcion Incorrecta"));
        assertEquals(2, salida.split("3. Salir.", -1).length - 1);
    }
}
