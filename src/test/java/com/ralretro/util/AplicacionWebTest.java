/*
 * Boots the project's webapp in an embedded Jetty on a free port and adds five servlets of its
 * own. These servlets drive the menu, session attributes, session listener and filter over real
 * HTTP. Connection files for Ventas and Replix are written before start, and each test begins with
 * freshly filled menu tables in fenix_ventas. Requests go through abrir and get, which read the
 * bound port from the first connector.
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralretro.BaseDatos;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Scanner;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The project's web.xml in an embedded Jetty, plus the test's own servlets. */
public class AplicacionWebTest {

    private static final String V = "fenix_ventas";
    private static Server servidor;

    @BeforeClass
    public static void arrancar() throws Exception {
        BaseDatos.conexion("Ventas", V);
        BaseDatos.conexion("Replix", "fenix_seg");
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading lets the webapp use the classes and JDBC drivers already on the
        // test classpath.
        app.setParentLoaderPriority(true);
        app.addServlet(new ServletHolder(new Sesion()), "/sesion");
        app.addServlet(new ServletHolder(new Atributos()), "/atributos");
        app.addServlet(new ServletHolder(new Pagina()), "/pagina");
        app.addServlet(new ServletHolder(new Destino()), "/destino");
        app.addServlet(new ServletHolder(new Falla()), "/falla");
        // Port 0 lets the system pick a free port, which abrir reads back after start.
        servidor = new Server(0);
        servidor.setHandler(app);
        servidor.start();
    }

    @AfterClass
    public static void parar() throws Exception {
        servidor.stop();
    }

    @Before
    public void llenar() throws Exception {
        BaseDatos.vaciar(V, "sgapl001v", "sgapl002v", "sgusu001v", "sgper002v");
        BaseDatos.vaciar("fenix_seg", "sgmod001m");
        BaseDatos.sql(V, "insert into sgapl001v (coapl, noapl, ubapl) values (?, ?, ?)", "VEN", "Ventas", "/ventas");
        // ana is in group 10, which the next insert links to nodes N1 to N3 but not N4.
        BaseDatos.sql(V, "insert into sgusu001v (login, idgrp) values (?, ?)", "ana", 10);
        BaseDatos.sql(V, "insert into sgper002v (idgrp, nnodo) values (?, ?), (?, ?), (?, ?)", 10, "N1", 10, "N2", 10, "N3");
        // root C1 > C2 shown, C3 hidden (visib 'N'), C4 on a node outside ana's group
        String[][] nodos = {{"N1", "C1", "Raiz", "Ventas", "ventas.jsp", "000001", "S"},
            {"N2", "C2", "C1", "Facturas", "facturas.jsp?a=1", "000002", "S"},
            {"N3", "C3", "C1", "Oculta", "oculta.jsp?a=1", "000003", "N"},
            {"N4", "C4", "C1", "Ajena", "ajena.jsp?a=1", "000004", "S"}};
        for (String[] n : nodos) {
            // The cast passes the row array as the varargs values, one per placeholder.
            BaseDatos.sql(V, "insert into sgapl002v (coapl, nnodo, clave, padre, texto, tlink, opcio, visib) values ('VEN', ?, ?, ?, ?, ?, ?, ?)", (Object[]) n);
        }
    }

    private static HttpURLConnection abrir(String ruta) throws IOException {
        int puerto = ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
        return (HttpURLConnection) new URL("http://127.0.0.1:" + puerto + ruta).openConnection();
    }

    private static String get(String ruta) throws IOException {
        HttpURLConnection c = abrir(ruta);
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        // The \A delimiter returns the whole body as one token; an empty body has no token, hence
        // the empty-string fallback.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void appMenuMuestraLasRaicesDelUsuarioConSusHijos() throws Exception {
        File atrib = new File("msg/atrib/ana.xml");
        atrib.getParentFile().mkdirs();
        // Writes an attributes file for ana under msg/atrib before the menu request.
        Files.write(atrib.toPath(), "<AtributosDeUsuario><Usuario>ana</Usuario></AtributosDeUsuario>".getBytes("UTF-8"));
        String menu = get("/appMenu?Usuario=ana");
        // Only Facturas appears under Ventas, because C3 is hidden by visib 'N' and node N4 is
        // outside group 10. The link adds Usuario=ana after the existing query, with & escaped as
        // &amp;.
        assertTrue(menu, menu.contains("<ul id='myMenu' class='zpHideOnLoad'>\n<li><a href='#'>Ventas</a><br><ul>\n"
                + "<li> <img border='0' src='themes/icon/icon_new.gif'> <a href='/ventas/facturas.jsp?a=1&amp;Usuario=ana'>Facturas</a> </li>\n"
                + "</ul></li>\n</li></ul>"));
        // A user with no group rows gets no menu items.
        assertFalse(get("/appMenu?Usuario=nadie").contains("<li>"));
        // the connection that served the menu drops (a database restart): the next new session still gets its menu
        BaseDatos.sql(V, "select pg_terminate_backend(pid) from pg_stat_activity where query like '%from sgapl001v a, sgapl002v b%' and pid <> pg_backend_pid()");
        assertEquals(menu, get("/appMenu?Usuario=ana"));
    }

    static final String[] NOMBRES = {"NomUsu", "Usuario", "Empresa", "Idioma", "TipUsu", "Mensaje", "SepMil", "SepDec", "FmtFec",
        "FbdFec", "Etiquetas", "Mensajes", "UbicVentas", "RepoVentas", "rutaArchive", "NomEmpresa", "LogoEmpresa", "FondoEmpresa"};

    /** ?guardar=u: fills the session and saves it for u; otherwise loads ?Usuario= into a new session and lists it. */
    static class Atributos extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // With guardar, each name is set to name-user and saved through AtributoGlobal(req,
            // u). Without it, AtributoGlobal(req) loads into the session and each value is printed
            // followed by a semicolon.
            String u = req.getParameter("guardar");
            if (u != null) {
                for (String n : NOMBRES) {
                    req.getSession().setAttribute(n, n + "-" + u);
                }
                new AtributoGlobal(req, u);
            } else {
                new AtributoGlobal(req);
                for (String n : NOMBRES) {
                    resp.getWriter().print(req.getSession().getAttribute(n) + ";");
                }
            }
        }
    }

    @Test
    public void atributoGlobalGuardaYVuelveACargarLaSesion() throws Exception {
        // Old files are removed so the results come only from this run.
        new File("msg/atrib/luis.xml").delete();
        new File("msg/fuera.xml").delete();
        get("/atributos?guardar=luis");
        String esperado = "";
        for (String n : NOMBRES) {
            esperado += n + "-luis;";
        }
        // Saving for luis and then loading in a fresh session must give each attribute back as
        // Name-luis.
        assertEquals(esperado, get("/atributos?Usuario=luis"));
        get("/atributos?guardar=../fuera");
        // A user name containing ../ must not write outside msg/atrib.
        assertFalse(new File("msg/fuera.xml").exists());
    }

    /** Reads the session's "Conexion", invalidates the session and tells its database and whether it is closed. */
    static class Sesion extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // The connection is expected to be put into the session by the webapp's session
            // listener.
            Connection con = (Connection) req.getSession().getAttribute("Conexion");
            try {
                ResultSet rs = con.createStatement().executeQuery("select current_database()");
                rs.next();
                String base = rs.getString(1);
                rs.close();
                // The session is invalidated before isClosed is read, so a printed true shows the
                // connection was closed when the session ended.
                req.getSession().invalidate();
                resp.getWriter().print(base + " " + con.isClosed());
            } catch (SQLException ex) {
                throw new IOException(ex);
            }
        }
    }

    @Test
    public void listenerDaUnaConexionACadaSesionYLaCierraAlTerminar() throws Exception {
        // The listener's connection reaches fenix_ventas, the database in the Ventas file.
        assertEquals("fenix_ventas true", get("/sesion"));
    }

    /** The page of the application: message and toolbar, then a forward. */
    static class Pagina extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
            req.setAttribute("Mensaje", "Cobrado: $150");
            // The toolbar is stored under barra, but Destino prints the attribute Barra, so the
            // response shows what the filter builds from these attributes.
            req.setAttribute("barra", new Barra("ventas").Barra("M01", "ana"));
            req.getRequestDispatcher("/destino").forward(req, resp);
        }
    }

    static class Destino extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print(req.getAttribute("Barra"));
        }
    }

    @Test
    public void filtroPoneElMensajeEnLaBarra() throws Exception {
        String barra = new Barra("ventas").Barra("M01", "ana");
        int i = barra.indexOf("&nbsp;");
        // Expected result is the toolbar with its first &nbsp;, six characters long, replaced by
        // the message, $ included.
        assertEquals(barra.substring(0, i) + "Cobrado: $150" + barra.substring(i + 6), get("/pagina"));
    }

    static class Falla extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
            throw new ServletException("falla");
        }
    }

    @Test
    public void filtroDejaLlegarAlContenedorElErrorDeLaCadena() throws Exception {
        // The servlet's exception must pass through the filter to Jetty, which answers 500.
        assertEquals(500, abrir("/falla").getResponseCode());
    }
}
