package com.ralretro.util;

import com.ralretro.BaseDatos;
import com.ralretro.connect.Conexion;
import com.ralretro.secure.Md5;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class LoginTest {

    private static final String SEG = "fenix_seg";
    private Connection con;

    /**
     * Builds the stored form: the MD5 of the password followed by the MD5 of ana's salt sal1. It
     * is used both to seed pasus and to check it after a change.
     */
    private static String hash(String clave) {
        return Md5.encriptar(clave + Md5.encriptar("sal1"));
    }

    /**
     * columna is pasted into the SQL, so a boolean expression can be read too; cambioPassForzado
     * uses this and expects "t".
     */
    private static String usuario(String columna) throws Exception {
        return BaseDatos.valor(SEG, "select " + columna + " from sgusu001m where ideus = 10");
    }

    private static void cambiar(String columnas, Object... valores) throws Exception {
        BaseDatos.sql(SEG, "update sgusu001m set " + columnas + " where ideus = 10", valores);
    }

    private static void parametro(String codpa, String valpa) throws Exception {
        BaseDatos.sql(SEG, "update tgpar002d set valpa = ? where codpa = ?", valpa, codpa);
    }

    @Before
    public void llenar() throws Exception {
        BaseDatos.vaciar(SEG, "sgusu003l", "sglog002l", "sgpre002a", "sgpre001m", "sgper003a", "sgusu002a",
                "sgusu001m", "sgapl001m", "tgpar002d", "tgpar001m", "rpnod001m");
        BaseDatos.sql(SEG, "insert into sgapl001m(codap, nemap, urlap, repap) values (1, 'FENX', 'fenix/', 'rep/')");
        // Starting state the tests build on: estus A, staco N, nfmus 30 days ahead, camus 0, nspus
        // 0, ncous 1, intus 1, conus 1 and nicus 2.
        BaseDatos.sql(SEG, "insert into sgusu001m(ideus, logus, pasus, salus, nomus, apeus, estus, staco, nfmus, camus,"
                + " nspus, ncous, ainco, aexco, intus, conus, nicus) values (10, 'ana', ?, 'sal1', 'Ana', 'Paz', 'A', 'N',"
                + " current_date + 30, '0', 0, 1, '1', '0', 1, '1', 2)", hash("Clave2024"));
        BaseDatos.sql(SEG, "insert into sgusu002a(ideus, codap, idabd, codco) values (10, 1, 1, 5)");
        // codco 5 links ana to profile 1 on node 7, whose address matches the IP passed to
        // setBaseIP.
        BaseDatos.sql(SEG, "insert into sgper003a(codco, idend, idepa) values (5, 7, 1)");
        BaseDatos.sql(SEG, "insert into rpnod001m(idend, nomnd, dipnd) values (7, 'local', ?)", "127.0.0.1");
        BaseDatos.sql(SEG, "insert into sgpre001m(idepr, prepr) values (1, 'Color?'), (2, 'Mascota?')");
        BaseDatos.sql(SEG, "insert into sgpre002a(idepr, ideus, respr) values (1, 10, 'azul')");
        BaseDatos.sql(SEG, "insert into tgpar001m(codpp) values ('SEG')");
        // Codes and values in pairs under SEG. The tests rely on PSLON 8, PSMAY 1, PSNUM 1, the
        // words in PSLPA, NPPER 2, and PSCOR and PSCMA, which cambioPassReglas switches.
        String[] par = {"INTPE", "3", "REDIN", "127.", "MAXIC", "3", "NPPER", "2", "PSLON", "8", "PSMAY", "1",
            "PSNUM", "1", "PSLPA", "fenix,clave", "PSCOR", "1", "PSCMA", "0", "DMPAS", "30"};
        for (int i = 0; i < par.length; i += 2) {
            BaseDatos.sql(SEG, "insert into tgpar002d(codpp, codpa, valpa) values ('SEG', ?, ?)", par[i], par[i + 1]);
        }
        BaseDatos.conexion("LoginTest", SEG);
        con = new Conexion("LoginTest").getConexion();
    }

    @After
    public void cerrar() throws Exception {
        con.close();
    }

    private login entrar(String clave) {
        login l = new login("ana", clave, "FENX");
        l.setBaseIP("127.0.0.1");
        l.setCon(con);
        l.login_logus();
        return l;
    }

    @Test
    public void entraYSale() throws Exception {
        login l = entrar("Clave2024");
        assertTrue(l.isLogueado());
        assertEquals("Ana Paz", l.getNombre_usuario());
        assertEquals("2", usuario("ncous"));
        assertEquals("0", usuario("intus"));
        assertEquals("127.0.0.1", BaseDatos.valor(SEG, "select ipnus from sgusu003l where ideus = 10 and tipus = 'I'"));
        // Each cerrar_sesion call lowers ncous by one, even after the user is already logged out;
        // the second call brings ncous and conus to 0.
        l.cerrar_sesion();
        assertFalse(l.isLogueado());
        assertEquals("1", usuario("ncous"));
        assertEquals("1", usuario("conus"));
        l.cerrar_sesion();
        assertEquals("0", usuario("ncous"));
        assertEquals("0", usuario("conus"));
    }

    @Test
    public void limiteDeSesiones() throws Exception {
        // With nspus 2, a login when ncous is already 2 is refused and does not raise the counter.
        cambiar("nspus = 2");
        BaseDatos.sql(SEG, "insert into sgper003a(codco, idend, idepa) values (5, 800, 1)"); // idend 7 * 100 + 100
        assertTrue(entrar("Clave2024").isLogueado());
        assertEquals("2", usuario("ncous"));
        assertFalse(entrar("Clave2024").isLogueado());
        assertEquals("2", usuario("ncous"));
    }

    @Test
    public void passwordErroneoBloqueaYVacioNoConsulta() throws Exception {
        // Each wrong password raises intus by one. At 3 the status becomes P, and after that even
        // the right password is refused.
        assertFalse(entrar("Otra2024").isLogueado());
        assertEquals("2", usuario("intus"));
        assertEquals("A", usuario("estus"));
        entrar("Otra2024");
        assertEquals("3", usuario("intus"));
        assertEquals("P", usuario("estus"));
        assertFalse(entrar("Clave2024").isLogueado());
        // An empty user or password must be refused before any query runs.
        for (login l : Arrays.asList(new login("", "Clave2024", "FENX"), new login("ana", "", "FENX"))) {
            l.setCon(null); // a query would fail on it
            l.login_logus();
            assertFalse(l.isLogueado());
        }
    }

    @Test
    public void cambioRequeridoYBloqueos() throws Exception {
        // With no secret answer stored, the login is held: no question is flagged and a change is
        // both required and forced.
        BaseDatos.vaciar(SEG, "sgpre002a");
        login l = entrar("Clave2024");
        assertFalse(l.isLogueado());
        assertFalse(l.isPregunta_secreta());
        assertTrue(l.isActiva_cambiopass() && l.isCambio_camus());
        BaseDatos.sql(SEG, "insert into sgpre002a(idepr, ideus, respr) values (1, 10, 'azul')");
        cambiar("camus = '1'");
        l = entrar("Clave2024");
        assertTrue(l.isPregunta_secreta() && l.isActiva_cambiopass() && l.isCambio_camus() && !l.isLogueado());
        // camus 0 with nfmus today, or with a date last year, makes a change due but not forced,
        // and the login is still held.
        cambiar("camus = '0', nfmus = current_date");
        l = entrar("Clave2024");
        assertTrue(l.isActiva_cambiopass() && !l.isCambio_camus() && !l.isLogueado());
        cambiar("nfmus = cast(date_trunc('year', current_date) as date) - 1"); // 31 December of last year
        l = entrar("Clave2024");
        assertTrue(l.isActiva_cambiopass() && !l.isCambio_camus() && !l.isLogueado());
        // staco B and estus P each refuse the login without offering a change; ncous stays 1
        // because no login succeeded.
        cambiar("nfmus = current_date + 30, staco = 'B'");
        l = entrar("Clave2024");
        assertFalse(l.isLogueado() || l.isActiva_cambiopass());
        cambiar("staco = 'N', estus = 'P'");
        l = entrar("Clave2024");
        assertFalse(l.isLogueado() || l.isActiva_cambiopass());
        assertEquals("1", usuario("ncous"));
    }

    /**
     * Sets the new and confirmation passwords and runs procesarCambiopass. It expects the change
     * flag off, exactly this message, and the stored hash unchanged.
     */
    private void rechaza(login l, String nuevo, String confirmacion, String mensaje) throws Exception {
        l.setPassword_nuevo(nuevo);
        l.setPassword_confirmacion(confirmacion);
        l.procesarCambiopass();
        assertFalse(nuevo, l.isActiva_cambiopass());
        assertEquals(nuevo, mensaje, l.getMensajes_pass());
        assertEquals(hash("Clave2024"), usuario("pasus"));
    }

    @Test
    public void cambioPassReglas() throws Exception {
        cambiar("nfmus = current_date"); // change due, not forced: the current password is checked
        // Password history: Clave2024 and Usada2022 are the two newest entries, inside NPPER 2,
        // and Antigua2020 is older.
        BaseDatos.sql(SEG, "insert into sglog002l(ideus, pasus, fhmod) values (10, ?, now() - interval '3 day'),"
                + " (10, ?, now() - interval '2 day'), (10, ?, now() - interval '1 day')",
                hash("Antigua2020"), hash("Usada2022"), hash("Clave2024"));
        login l = entrar("Clave2024");
        assertTrue(l.isActiva_cambiopass() && !l.isCambio_camus());
        l.setPassword_viejo("Clave2024");
        // One rule per call: length 8, an uppercase letter, a digit, a forbidden word (FENIX
        // matches fenix while PSCMA is 0), recent use, then a confirmation mismatch.
        rechaza(l, "Ab1", "Ab1", "Contraseña debe contener mínimo 8 caracteres");
        rechaza(l, "abcdefg1", "abcdefg1", "Contraseña debe contener mínimo 1 letras mayúsculas.");
        rechaza(l, "Abcdefgh", "Abcdefgh", "Contraseña debe contener mínimo 1 caracteres numéricos.");
        rechaza(l, "MiFENIX2024", "MiFENIX2024", "Contraseña contiene palabras no permitidas.");
        rechaza(l, "Usada2022", "Usada2022", "El password se encuentra entre las uttimas 2 utilizadas");
        rechaza(l, "Nueva2025", "Nueva2026", "Password no coinciden");
        parametro("PSCMA", "1"); // case counts: FENIX is not fenix
        // With case now counting, MiFENIX2024 passes the word check, so the wrong current password
        // becomes the reason reported.
        l.setPassword_viejo("Mala2024");
        rechaza(l, "MiFENIX2024", "MiFENIX2024", "Password Actual Incorrecto");
        parametro("PSCMA", "0");
        parametro("PSCOR", "0"); // only the whole word is refused
        l.setPassword_viejo("Clave2024");
        // With both switches at 0, MiFenix2024 is accepted and stored hashed with ana's salt.
        l.setPassword_nuevo("MiFenix2024");
        l.setPassword_confirmacion("MiFenix2024");
        l.procesarCambiopass();
        assertTrue(l.isActiva_cambiopass());
        assertEquals(hash("MiFenix2024"), usuario("pasus"));
    }

    @Test
    public void cambioPassForzado() throws Exception {
        // Status P with camus 1 forces the change, so the current password set below is not
        // checked.
        cambiar("estus = 'P', camus = '1', intus = 3");
        BaseDatos.sql(SEG, "insert into sglog002l(ideus, pasus, fhmod) values (10, ?, now() - interval '3 day'),"
                + " (10, ?, now() - interval '2 day'), (10, ?, now() - interval '1 day')",
                hash("Antigua2020"), hash("Usada2022"), hash("Clave2024"));
        login l = entrar("Clave2024");
        assertTrue(l.isActiva_cambiopass() && l.isCambio_camus());
        l.setPassword_viejo("no se pide");
        l.setPassword_nuevo("Antigua2020"); // outside the last NPPER = 2
        l.setPassword_confirmacion("Antigua2020");
        con.rollback();
        con.setReadOnly(true); // the database refuses the writes
        // With writes refused, the change reports "Problemas con el cambio" and pasus keeps the
        // old hash.
        l.procesarCambiopass();
        assertFalse(l.isActiva_cambiopass());
        assertEquals("Problemas con el cambio", l.getMensajes_pass());
        assertEquals(hash("Clave2024"), usuario("pasus"));
        con.rollback();
        con.setReadOnly(false);
        // Retried on the same login once writes work again, the change succeeds and resets estus
        // to A and intus to 0. It moves nfmus 30 days ahead and adds Antigua2020 to the history a
        // second time.
        l.procesarCambiopass();
        assertTrue(l.isActiva_cambiopass());
        assertEquals("Cambio Exitoso", l.getMensajes_pass());
        assertEquals(hash("Antigua2020"), usuario("pasus"));
        assertEquals("A", usuario("estus"));
        assertEquals("0", usuario("intus"));
        assertEquals("t", usuario("nfmus = current_date + 30"));
        assertEquals("2", BaseDatos.valor(SEG, "select count(*) from sglog002l where ideus = 10 and pasus = ?",
                hash("Antigua2020")));
    }

    @Test
    public void preguntasYConsultas() throws Exception {
        BaseDatos.vaciar(SEG, "sgpre002a");
        login l = new login("ana", "Clave2024", "FENX");
        l.setBaseIP("127.0.0.1");
        // The property is set only for the conexion() call, which gives this login its own
        // connection, and finally clears it.
        System.setProperty("fenix.login.usuario", "db_user");
        try {
            l.conexion(); // the URL goes to fenix_seg on the stand-in
        } finally {
            System.clearProperty("fenix.login.usuario");
        }
        l.login_logus();
        assertFalse(l.isPregunta_secreta());
        // getRespuestas holds the question ids in the same order as the texts returned by
        // consultar_preguntas.
        assertEquals(Arrays.asList("Color?", "Mascota?"), l.consultar_preguntas());
        assertEquals(Arrays.asList("1", "2"), l.getRespuestas());
        l.setRespuesta("Toby");
        // Stores question 2 with the answer set above; the two lookups below read it back by login
        // name, and an unknown login gives an empty string.
        l.generarPreguntaSecreta(2);
        assertEquals("Mascota?", l.consultar_pregunta_usuario("ana"));
        assertEquals("Toby", l.consultar_respuesta_usuario("ana"));
        assertEquals("", l.consultar_pregunta_usuario("nadie"));
        // Expected to be true while nicus is 2 and false once aumentar_nicus has raised it to 3.
        assertTrue(l.maximo_permitido("ana"));
        l.aumentar_nicus("ana");
        assertEquals("3", usuario("nicus"));
        assertFalse(l.maximo_permitido("ana"));
        assertEquals("10", l.retornar_ideus("ana"));
        assertEquals("sal1", l.retornar_salus("ana"));
        assertEquals("", l.retornar_ideus("nadie"));
        assertEquals("", l.retornar_salus("nadie"));
        // This login owns the connection opened by conexion(), so the test closes it here; cerrar
        // closes only con.
        l.getCon().close();
    }
}
