/*
 * Tests the HTML tool bar and tree menu that Barra builds from the security tables in fenix_seg.
 * llenar empties those tables before each test and then seeds them. It adds two nodes, one
 * application and the user ana, whose codco 5 maps to profile 3 on node 7 and profile 4 on node 8.
 * It also adds five modules with their grants. The bar test checks which of the three icon buttons
 * show up for different modules and call forms. The menu test checks the nested list for both menu
 * builders, calling each twice on the same instance.
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralretro.BaseDatos;
import com.ralretro.connect.Conexion;

import org.junit.Before;
import org.junit.Test;

public class BarraTest {

    /**
     * Database name passed to every BaseDatos helper in this class.
     */
    private static final String S = "fenix_seg";

    @Before
    public void llenar() throws Exception {
        // Binds the connection name Replix to this database; the menu test opens
        // Conexion("Replix") and relies on this binding.
        BaseDatos.conexion("Replix", S);
        // Emptying these tables means each test sees only the rows inserted below, whatever
        // earlier tests left behind.
        BaseDatos.vaciar(S, "sgusu002a", "sgusu001m", "sgapl001m", "sgper003a", "sgper001m", "sgmod001m", "sgmod003a", "rpnod001m");
        // this client (127.0.0.1) is node 7; ana has profile 3 there and profile 4 on node 8
        BaseDatos.sql(S, "insert into rpnod001m (idend, nomnd, dipnd) values (?, ?, ?), (?, ?, ?)", 7, "Local", "127.0.0.1", 8, "Otro", "10.0.0.8");
        BaseDatos.sql(S, "insert into sgapl001m (codap, nemap, nomap, urlap) values (?, ?, ?, ?)", 1, "VENT", "Ventas", "/ventas");
        BaseDatos.sql(S, "insert into sgusu001m (ideus, logus) values (?, ?)", 1, "ana");
        BaseDatos.sql(S, "insert into sgusu002a (ideus, codap, codco) values (?, ?, ?)", 1, 1, 5);
        // Both rows share codco 5, so the profile ana gets depends on the node the client resolves
        // to: 3 on node 7, 4 on node 8.
        BaseDatos.sql(S, "insert into sgper003a (codco, idend, idepa) values (?, ?, ?), (?, ?, ?)", 5, 7, 3, 5, 8, 4);
        BaseDatos.sql(S, "insert into sgper001m (idepa, nompa) values (?, ?), (?, ?)", 3, "Vendedor", 4, "Jefe");
        // V01 root > V02 option, V03 option (disabled), V04 submenu > V05 option
        Object[][] modulos = {
            {"V01", null, "Raiz", null, 0, 3, "V", "1011"},
            {"V02", "V01", "Facturas", "facturas.jsp", 2, 3, "V", "1010"},
            {"V03", "V01", "Anular", "anular.jsp", 2, 3, "F", "1111"},
            {"V04", "V01", "Informes", null, 1, 3, "V", "1000"},
            {"V05", "V04", "Diario", "diario.jsp", 2, 3, "V", "0000"}};
        // Each row is codmo (also stored as opcmo), padmo, texmo, tlimo, tipmo, the granted
        // profile, habmo and permo; tipmo is written to both tables.
        for (Object[] m : modulos) {
            BaseDatos.sql(S, "insert into sgmod001m (codmo, opcmo, codap, padmo, texmo, tlimo, tipmo) values (?, ?, 1, ?, ?, ?, ?)", m[0], m[0], m[1], m[2], m[3], m[4]);
            BaseDatos.sql(S, "insert into sgmod003a (codmo, idepa, habmo, permo, tipmo) values (?, ?, ?, ?, ?)", m[0], m[5], m[6], m[7], m[4]);
        }
        // A fuller grant for V05 on profile 4, which belongs only to node 8, so a client on node 7
        // must not pick it up.
        BaseDatos.sql(S, "insert into sgmod003a (codmo, idepa, habmo, permo, tipmo) values (?, ?, ?, ?, ?)", "V05", 4, "V", "1111", 2);
    }

    /**
     * Returns the button names whose icon alt text appears, always in the order Incluir, Editar,
     * Eliminar, joined by single spaces; returns an empty string when none appear.
     */
    private static String botones(String barra) {
        String s = "";
        for (String b : new String[]{"Incluir", "Editar", "Eliminar"}) {
            if (barra.contains("alt='Icono " + b + "'")) {
                s += b + " ";
            }
        }
        return s.trim();
    }

    @Test
    public void barraMuestraLosBotonesQuePermiteElPerfilEnEsteNodo() {
        // V02 with permo 1010 on profile 3 is expected to show only Incluir and Editar, and its
        // icons are taken from the application's /ventas path.
        String barra = new Barra("ventas").Barra("V02", "ana");
        assertEquals("Incluir Editar", botones(barra));
        assertTrue(barra.contains("src='/ventas/images/iconos/nuevo1.gif'"));
        // The form with a boolean true is expected to add a spacer paragraph and two line breaks
        // at the end of the page.
        String ppal = new Barra("ventas").Barra("V01", "ana", true);
        assertEquals("Incluir Editar Eliminar", botones(ppal));
        assertTrue(ppal.endsWith("<p>&nbsp;</p>\n<br/>\n<br/>\n"));
        // V03 has habmo F, so no button shows even when the call passes a string of five ones.
        assertEquals("", botones(new Barra("ventas").Barra("V03", "ana", "11111")));   // habmo 'F'
        assertEquals("", botones(new Barra("ventas").Barra("V05", "ana", false, "1"))); // '1111' is on node 8
        // An unknown module still yields a complete page, with a non-breaking space and a closing
        // div, but no buttons.
        String nada = new Barra("ventas").Barra("NADA", "ana");
        assertEquals("", botones(nada));
        assertTrue(nada.contains("&nbsp;") && nada.endsWith("</div>\n<br/>\n<p>&nbsp;</p>\n"));
    }

    /**
     * Expected nesting: V03 is left out because it is disabled, and V04 has no URL, so it is plain
     * text holding its own sublist. Links join urlap with the module URL, for example /ventas plus
     * facturas.jsp, and open in ppalFrame.
     */
    private static final String ARBOL = "<ul>\n"
            + "<li><a href=\"/ventas/facturas.jsp\"  target=\"ppalFrame\">Facturas</a></li>"
            + "<li>Informes<ul>\n<li><a href=\"/ventas/diario.jsp\"  target=\"ppalFrame\">Diario</a></li></ul>\n</li>\n"
            + "</ul>\n</li>\n</ul>\n";

    @Test
    public void generaMenuAnidaLosModulosDelUsuarioEnElNodo() throws Exception {
        Barra b = new Barra();
        // genera_Menu uses the connection given through setCon.
        b.setCon(new Conexion("Replix").getConexion());
        String pagina = b.genera_Menu("ana", "VENT");
        assertTrue(pagina.contains("<ul id=\"treemenu1\" class=\"treeview\">\n"
                + "<li><strong><font color=#3a6aad>Ventas</font></strong>\n" + ARBOL));
        assertEquals(pagina, b.genera_Menu("ana", "VENT")); // the second page is not appended to the first
        Barra viejo = new Barra();
        // The property is set only for the conexion() call; finally clears it so later tests never
        // see it, even if conexion throws.
        System.setProperty("fenix.usuario", "seguridad");
        try {
            viejo.conexion();
        } finally {
            System.clearProperty("fenix.usuario");
        }
        // The name set here is expected centred at the top of the old-style menu.
        viejo.setNomusu("Ana");
        String menu = viejo.genera_Menu_viejo("ana", "VENT");
        assertTrue(menu.contains("<div align=\"center\">Ana</div>"));
        // The old menu shows the application heading in bold without the colour font used by
        // genera_Menu.
        assertTrue(menu.contains("<ul id=\"treemenu1\" class=\"treeview\">\n<li><strong>Ventas</strong>\n" + ARBOL));
        assertEquals(menu, viejo.genera_Menu_viejo("ana", "VENT"));
    }
}
