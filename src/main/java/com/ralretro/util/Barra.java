/*
 * Builds HTML for a module page from security tables reached through JDBC. Barrax opens its own
 * connection and reads the node id from fng_obteneridend. It then checks that the module code
 * exists and turns the user's permission string into toolbar buttons. genera_Menu and
 * genera_Menu_viejo read the same node id, query the application's root entries and hand each one
 * to a recursive subquery method that writes nested <ul> lists straight into the shared buffer.
 * The instance carries state between calls: _con must be set (by setCon, conexion or an earlier
 * Barrax) before a menu is built, and nodo must be filled by one of those calls before the
 * subquery methods run.
 */
package com.ralretro.util;

import com.ralretro.connect.Conexion;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Builds HTML for a module page: a toolbar whose buttons depend on the user's permissions (Barrax)
 * and a full tree-menu page (genera_Menu). State is kept across calls: _con and nodo carry over
 * from one call to the next on the same instance.
 */
public class Barra {

    /**
     * Folder segment placed between slashes in every toolbar image path; with "ventas" the
     * new-button icon is /ventas/images/iconos/nuevo1.gif. The no-argument constructor leaves it
     * as a single space.
     */
    String webmodulo = " ";
    /**
     * Text of the latest main query and node-id query, overwritten on each call and kept only for
     * that call.
     */
    String tSql = "";
    String tSqln = "";
    String codcm = "";
    /**
     * Node id returned by fng_obteneridend. Barrax and both menu builders overwrite it, and the
     * subquery methods splice it unquoted into their WHERE clause, so it must already hold a value
     * before pintar_subopciones runs on its own.
     */
    String nodo = "";
    /**
     * Connection read by both menu builders; Barrax replaces it on every call with one from
     * Conexion, so a later menu call on the same instance uses that connection.
     */
    private Connection _con = null;
    /**
     * Only genera_Menu and genera_Menu_viejo append to this buffer, and each empties it first, so
     * a second call on the same instance returns only the new page.
     */
    StringBuffer cadena = new StringBuffer();
    /**
     * Shown under the page title only by genera_Menu_viejo; genera_Menu shows codusu there
     * instead.
     */
    String nomusu;

    public String getNomusu() {
        return nomusu;
    }

    public void setNomusu(String _Nomusu) {
        this.nomusu = _Nomusu;
    }

    public Connection getCon() {
        return _con;
    }

    public void setCon(Connection _con) {
        this._con = _con;
    }

    /**
     * Creates a new instance of Barra
     */
    public Barra() {
    }

    public Barra(String _wm) {
        webmodulo = _wm;
        codcm = "001";
    }

    public Barra(String _wm, String _codcm) {
        webmodulo = _wm;
        codcm = _codcm;
    }

    public String Cabecera01() {
        return "";
    }

    /**
     * A method rather than a constructor because it declares a return type; it draws the toolbar
     * with the default option string and without the extra trailing line breaks.
     */
    public String Barra(String sesid, String codusu) {
        return Barrax(sesid, codusu, "", "", "11111", false);
    }

    /**
     * Main-page variant: the toolbar ends with two extra <br/> tags.
     */
    public String Barra(String sesid, String codusu, boolean ppal) {
        return Barrax(sesid, codusu, "", "", "11111", true);
    }

    /**
     * Forwards OpcionG with the layout that has no extra trailing line breaks.
     */
    public String Barra(String sesid, String codusu, String OpcionG) {
        return Barrax(sesid, codusu, "", "", OpcionG, false);
    }

    public String Barra(String sesid, String codusu, boolean ppal, String OpcionG) {
        return Barrax(sesid, codusu, "", "", OpcionG, true);
    }

    // Escapes single quotes so a value can be placed inside a quoted SQL literal
    private static String escaparSql(String valor) {
        // Doubles each quote, so O'Brien becomes O''Brien. A null stays null, and
        // StringBuffer.append then writes the four letters null into the query text.
        return valor == null ? null : valor.replace("'", "''");
    }

    // Encodes HTML special characters so a value is shown as plain text
    private static String escaparHtml(String valor) {
        // Quotes of both kinds are encoded so the value can sit in text or in either style of
        // attribute. For example, a<b becomes a&lt;b.
        if (valor == null) {
            return null;
        }
        // Starts at the input length and grows as entities expand each special character to
        // several.
        StringBuilder sb = new StringBuilder(valor.length());
        for (int i = 0; i < valor.length(); i++) {
            char ch = valor.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * If the driver class is missing or the connection fails, the exception is printed; a failed
     * connection is also thrown to the caller.
     */
    public void conexion() throws SQLException {
        try {
            // Loading the class lets the driver register with DriverManager before getConnection
            // looks for a driver matching the informix-sqli URL.
            Class.forName("com.informix.jdbc.IfxDriver");
        } catch (ClassNotFoundException ex) {
            System.out.println("[com.ralretro.util.Barra.conexion] " + ex);
        }

        try {
            // Host, user and password come from the fenix.servidor, fenix.usuario and fenix.clave
            // system properties; the port, database and server name are fixed. A property that is
            // not set is concatenated as the text null.
            _con = DriverManager.getConnection("jdbc:informix-sqli://" + System.getProperty("fenix.servidor") + ":1526/" + "fenix_seg" + ":informixserver=fenix_prue;", System.getProperty("fenix.usuario"), System.getProperty("fenix.clave"));
        } catch (SQLException ex) {
            System.out.println("[com.ralretro.util.Barra.conexion] " + ex);
            throw ex;
        }
    }

    public String Barrax(String sesid, String codusu, String VectorOrd, String VectorSes, String OpcionG, boolean ppal) {

        // Each call gets a fresh connection and stores it in _con, replacing any connection set
        // earlier on this instance.
        Conexion c = new Conexion("Replix");

        setCon(c.getConexion());
        // This local buffer shadows the field, so the toolbar never mixes with menu output kept in
        // the field.
        StringBuffer cadena = new StringBuffer();
        // A null login becomes empty, so the permission query compares logus with '' rather than
        // with the word null.
        if (codusu == null) {
            codusu = "";
        }
        Statement stm = null;
        Statement stmPermi = null;
        ResultSet tb = null;
        ResultSet tb2 = null;
        ResultSet tbPermi = null;
        try {
            // stm runs the node-id procedure and then the module lookup, and re-executing a
            // Statement closes its previous ResultSet. stmPermi keeps the permission query on a
            // statement of its own.
            stm = _con.createStatement();
            stmPermi = _con.createStatement();

            tSqln = "execute procedure fng_obteneridend()";
            tb2 = stm.executeQuery(tSqln);
            // If the procedure returns no row, getString throws and the outer catch returns an
            // empty string, since nothing has been appended yet.
            tb2.next();
            nodo = tb2.getString(1);

            tSql = new StringBuffer("select * from sgmod001m where codmo = '").append(escaparSql(sesid)).append("'").toString();
            tb = stm.executeQuery(tSql);
            String o_i = "0";
            String o_n = "0";
            String o_g = "0";
            String o_e = "0";
            try {
                // Permissions are read only when the module code exists in sgmod001m; otherwise
                // all flags stay "0" and an empty button bar is drawn.
                if (tb.next()) {
                    // Joins the login through its applications and profiles at this node to the
                    // module's permission row for each profile; only the first returned row is
                    // used.
                    tSql = new StringBuffer("select m.habmo,m.permo,u.logus,n.idend,p.idepa")
                            .append(" from sgmod003a m,sgusu001m u,sgusu002a c,sgapl001m a,sgper003a n,sgper001m p")
                            .append(" where u.ideus=c.ideus and c.codap=a.codap and c.codco=n.codco and n.idepa=p.idepa and p.idepa=m.idepa")
                            .append(" and u.logus = '").append(escaparSql(codusu)).append("' AND idend =").append(nodo)
                            .append(" and m.codmo='").append(escaparSql(sesid)).append("'").toString();
                    tbPermi = stmPermi.executeQuery(tSql);
                    if (tbPermi.next()) {
                        // The first four characters of permo are flags, honoured only when habmo
                        // is V: index 0 enables Incluir, 1 sets o_i, 2 enables Editar and 3
                        // enables Eliminar. For example, permo 1011 with habmo V yields o_n=1,
                        // o_i=0, o_g=1 and o_e=1, so all three buttons appear.
                        if (tbPermi.getString("permo").charAt(0) == '1' && tbPermi.getString("habmo").equals("V")) {
                            o_n = "1";
                        }

                        if (tbPermi.getString("permo").charAt(1) == '1' && tbPermi.getString("habmo").equals("V")) {
                            o_i = "1";
                        }

                        if (tbPermi.getString("permo").charAt(2) == '1' && tbPermi.getString("habmo").equals("V")) {
                            o_g = "1";
                        }

                        if (tbPermi.getString("permo").charAt(3) == '1' && tbPermi.getString("habmo").equals("V")) {
                            o_e = "1";
                        }
                    }
                }
            } catch (Exception ex1) {
                System.out.println("Exception: " + ex1);
            }
            System.gc();

            // A left spacer cell fills the width. The right cell holds a two-row table with icons
            // in the first row and captions in the second, each emitted under the same flag so the
            // columns line up.
            cadena.append("<div id='Layer2' style='position:absolute; left:5px; top:1px; width:100%; height:24px; z-index:1'>\n");
            cadena.append("        <table width='100%' cellpadding='0' cellspacing='0'>\n");
            cadena.append("                <tr>\n");
            cadena.append("                        <td height='100%' width='100%'>\n");
            cadena.append("                                <table cellspacing='0' width='100%'>\n");
            cadena.append("                                        <tr>\n");
            cadena.append("                                                <td height='100%' width='100%' valign='middle'>\n");
            cadena.append("                                                        &nbsp;\n");
            cadena.append("                                                </td>\n");
            cadena.append("                                        </tr>\n");
            cadena.append("                                </table>\n");
            cadena.append("                        </td>\n");
            cadena.append("                        <td align='right' valign='top'>\n");
            cadena.append("                                <table cellspacing='0' bgcolor='#FFFFFF'>\n");
            cadena.append("                                  <tr>\n");

            if (o_n.equals("1")) {
                cadena.append("                                        <td align='center' width='60'>\n");
                // Hovering swaps in the ...2.gif image through MM_swapImage and MM_swapImgRestore.
                // Those functions and Nuevo, Editar and Eliminar are called by name and are not
                // emitted here.
                cadena.append("                                          <a class='barraLink' href=\"javascript:Nuevo();\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('nuevo','','/").append(webmodulo).append("/images/iconos/nuevo2.gif',1)\">\n");
                cadena.append("                                         <img border='0' height='37' name='nuevo' src='/").append(webmodulo).append("/images/iconos/nuevo1.gif' width='60' alt='Icono Incluir'>\n");
                cadena.append("                                         </a> \n");
                cadena.append("                                        </td>\n");
            }

            if (o_g.equals("1")) {
                cadena.append("                                        <td align='center' width='60'>\n");
                cadena.append("                                          <a class='barraLink' href=\"javascript:Editar();\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('editar','','/").append(webmodulo).append("/images/iconos/editar2.gif',1)\">\n");
                cadena.append("                                         <img border='0' height='37' name='editar' src='/").append(webmodulo).append("/images/iconos/editar1.gif' width='60' alt='Icono Editar'>\n");
                cadena.append("                                         </a> \n");
                cadena.append("                                        </td>\n");
            }

            if (o_e.equals("1")) {
                cadena.append("                                        <td align='center' width='60'>\n");
                cadena.append("                                          <a class='barraLink' href=\"javascript:Eliminar();\" onMouseOut=\"MM_swapImgRestore()\" onMouseOver=\"MM_swapImage('eliminar','','/").append(webmodulo).append("/images/iconos/eliminar2.gif',1)\">\n");
                cadena.append("                                         <img border='0' height='37' name='eliminar' src='/").append(webmodulo).append("/images/iconos/eliminar1.gif' width='60' alt='Icono Eliminar'>\n");
                cadena.append("                                         </a> \n");
                cadena.append("                                        </td>\n");
            }

            cadena.append("                                  </tr>\n");

            cadena.append("\n");
            cadena.append("                                  <tr>\n");

            // The caption row repeats the same three flag checks in the same order as the icon
            // row, giving one caption under each icon.
            if (o_n.equals("1")) {
                cadena.append("                                        <td class='barraTitulo'>\n");
                cadena.append("                                          Incluir\n");
                cadena.append("                                        </td>\n");
            }

            if (o_g.equals("1")) {
                cadena.append("                                        <td class='barraTitulo'>\n");
                cadena.append("                                          Editar\n");
                cadena.append("                                        </td>\n");
            }

            if (o_e.equals("1")) {
                cadena.append("                                        <td class='barraTitulo'>\n");
                cadena.append("                                          Eliminar\n");
                cadena.append("                                        </td>\n");
            }

            cadena.append("                                  </tr>\n");
            cadena.append("                                </table>\n");
            cadena.append("                        </td>\n");
            cadena.append("                </tr>\n");
            cadena.append("        </table>\n");
            cadena.append("</div>\n");
            cadena.append("<br/>\n");
            cadena.append("<p>&nbsp;</p>\n");
            // Main-page callers get two more line breaks below the bar.
            if (ppal) {
                cadena.append("<br/>\n");
                cadena.append("<br/>\n");
            }
            tb.close();
            tb = null;
            stm.close();
            stm = null;
            // tbPermi is set only when the module row exists, hence the null check; tb and
            // stmPermi always exist on this path.
            if (tbPermi != null) {
                tbPermi.close();
            }
            stmPermi.close();
            System.out.println("Usuario: '" + codusu + "' cargando sesion: " + sesid);
        } catch (Exception e2) {
            System.out.println("[com.pastca.apps.menup.servlets.MenuSup.doGet] " + e2);
        }
        return cadena.toString();
    }

    /**
     * Builds the same tree page as genera_Menu, but with an HTML 4.01 doctype, plain relative
     * script and stylesheet paths, no background image, uncoloured headings and nomusu under the
     * title. It reads _con; if none is set, the inner catch logs the failure and the page comes
     * back with an empty tree.
     */
    public String genera_Menu_viejo(String codusu, String nemap) {
        try {
            cadena.setLength(0);
            cadena.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
            cadena.append("<html>\n");
            cadena.append("<head>\n");
            cadena.append("<title>Menu de Usuario</title>\n");
            cadena.append("<meta http-equiv=\"\" content=\"text/html; charset=iso-8859-1\">\n");
            cadena.append("<script type=\"text/javascript\" src=\"simpletreemenu.js\">\n");
            cadena.append("</script>\n");
            cadena.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"simpletree.css\" />\n");
            cadena.append("<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
            cadena.append("function MM_reloadPage(init) {  //reloads the window if Nav4 resized\n");
            cadena.append("      if (init==true) with (navigator) {if ((appName==\"Netscape\")&&(parseInt(appVersion)==4)) {\n");
            cadena.append("        document.MM_pgW=innerWidth; document.MM_pgH=innerHeight; onresize=MM_reloadPage; }}\n");
            cadena.append("      else if (innerWidth!=document.MM_pgW || innerHeight!=document.MM_pgH) location.reload();\n");
            cadena.append("    }\n");
            cadena.append("    MM_reloadPage(true);\n");
            cadena.append("</script>\n");
            cadena.append("</head>\n");
            cadena.append("<body>\n");
            cadena.append("<div class=\"Titulo\" align=\"center\">Menú Principal Fenix</div>");
            cadena.append("<br>");
            cadena.append("<div align=\"center\">" + escaparHtml(nomusu) + "</div>");
            cadena.append("<div id=\"Layer1\" style=\"position:absolute; left:-45px; top:70px; width:280px; height:7px; z-index:1\">\n");
            cadena.append("<table width=\"100%\" border=\"0\"  bgcolor=\"#FFFFFF\">\n");
             cadena.append("  <tr>\n");
	    cadena.append("    <td bgcolor=\"#FFFFFF\">\n");
            cadena.append("<ul id=\"treemenu1\" class=\"treeview\">\n");
            if (codusu == null) {
                codusu = "";
            }
            ResultSet tb2 = null;
            ResultSet tb = null;
            
            try {
                // ----- SQL y conexion -----
                Statement stm = _con.createStatement();
                Statement stm2 = _con.createStatement();
                tSqln = "execute procedure fng_obteneridend()";
                tb2 = stm.executeQuery(tSqln);
                tb2.next();
                nodo = tb2.getString(1);

                // Root query: rows of the application named nemap that have a permission row with
                // tipmo 0 and habmo V for one of the user's profiles at this node. Each row is a
                // top-level entry whose children are fetched separately.
                StringBuffer tSql = new StringBuffer("select a.nemap,m.codap,p.nompa,m.texmo, m.tlimo, m.codmo,m.opcmo,a.nomap,a.funap,a.urlap,m.tipmo")
                        .append(" from sgapl001m a, sgmod001m m,sgusu001m u, sgusu002a c, sgper003a n, sgper001m p,sgmod003a pxm")
                        .append(" where a.codap=m.codap and u.ideus=c.ideus and c.codap=a.codap and n.codco=c.codco and n.idepa=p.idepa and pxm.idepa=p.idepa and pxm.codmo=m.codmo")
                        .append(" and a.nemap='").append(escaparSql(nemap)).append("' and u.logus='").append(escaparSql(codusu)).append("' and n.idend=").append(nodo).append(" and pxm.tipmo in (0) and pxm.habmo='V' ");

                tb = stm.executeQuery(tSql.toString()); // consulta de aplicaciones ( raices )
                
                String appActual = "";
                String appSql = "";
                String idNodo = "";
                String opNodo = "";
                String tipo = "";
                boolean primeraVez = true;

                // A new group heading opens whenever nomap differs from the previous row's value,
                // so rows of one application must arrive consecutively to share one heading.
                while (tb.next()) {
                    appSql = tb.getString("nomap").trim(); // nomap - nombre de la aplicacion
                    idNodo = tb.getString("codmo").trim(); // codmo	- clave del nodo del menu
                    opNodo = tb.getString("opcmo").trim(); // opcmo - clave de la opcion

                    if (!appSql.equals(appActual)) {
                        // From the second application onwards, the previous group's lists and
                        // table cell are closed and a new row and cell are opened, so each
                        // application sits in its own table row.
                        if (!primeraVez) {
                            cadena.append("</ul>\n</li>\n");
		
		    cadena.append("  </td>");
		    cadena.append("  </tr>");
		    cadena.append("  <tr>");
		    cadena.append("  <td>");
                        }
                        primeraVez = false;
                        appActual = appSql;
                        cadena.append("<li><strong>" + appActual + "</strong>\n");
                        cadena.append("<ul>\n");
                    }
                    // The row's children are then written by pintar_subopciones_viejo straight
                    // into cadena, with menu S because this group's <li> and <ul> are already
                    // open. That call returns an empty string, so appending its result adds
                    // nothing.
                    tipo = tb.getString("tipmo").trim(); // tipmo = tipo de nodo de opcion

                    //nivel=1 de todas las aplicaciones
                    cadena.append(pintar_subopciones_viejo(idNodo, tb.getString("nemap"), codusu, tb.getString("texmo"), _con, "", cadena, "S"));
                }

                tb.close(); //cerrar el ResultSet
                stm2.close();
                stm.close(); //cerrar el Statement
            } catch (Exception e2) {
                System.out.println("[com.pastca.apps.menup.servlets.MenuSup.doGet] " + e2);
            }

                // Closes the last application's <ul> and <li>, then the treemenu1 list, the table
                // cell, the table and the Layer1 div.
                cadena.append("</ul>\n");
                cadena.append("</li>\n");
		
                cadena.append("</ul>\n");

                cadena.append(" </td>");
                cadena.append("</tr>");
                cadena.append("</table>");
	    
                cadena.append("</div>");
                // The script follows the list so that ddtreemenu.createTree from simpletreemenu.js
                // finds treemenu1 already in the page when it turns the nested lists into a
                // collapsible tree.
                cadena.append("<script type=\"text/javascript\">\n");
                cadena.append("ddtreemenu.createTree(\"treemenu1\", true)\n");
                cadena.append("</script>\n");
            
            cadena.append("</body>\n");
            cadena.append("</html>\n");
        } catch (Throwable e) {
            throw e;
        }
        
        return cadena.toString();
    }
    
    
    /**
     * Builds a full XHTML page whose body is a collapsible tree of the user's menu for the
     * application nemap, with codusu under the title and blue group headings. It needs _con to be
     * set first, reuses the cadena field and returns its contents.
     */
    public String genera_Menu(String codusu, String nemap) {
        try {
            cadena.setLength(0);
            cadena.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
            cadena.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"\n ");
            cadena.append(" xmlns:h=\"http://java.sun.com/jsf/html\">\n");
            cadena.append("<head>\n");
            cadena.append("<title>Menu de Usuario</title>\n");
            cadena.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n");
            cadena.append("<script type=\"text/javascript\" src=\"../resources/scripts/menu/simpletreemenu.js\">\n");
            cadena.append("</script>\n");
            cadena.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"../resources/emp001/menu/simpletree.css\" />\n");
            cadena.append("<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
            cadena.append("function MM_reloadPage(init) {  //reloads the window if Nav4 resized\n");
            cadena.append("      if (init==true) with (navigator) {if ((appName==\"Netscape\")&&(parseInt(appVersion)==4)) {\n");
            cadena.append("        document.MM_pgW=innerWidth; document.MM_pgH=innerHeight; onresize=MM_reloadPage; }}\n");
            cadena.append("      else if (innerWidth!=document.MM_pgW || innerHeight!=document.MM_pgH) location.reload();\n");
            cadena.append("    }\n");
            cadena.append("    MM_reloadPage(true);\n");
            cadena.append("</script>\n");            
            cadena.append("</head>\n");
            
            cadena.append("<body  style='background-image: url(../resources/emp001/fondos/inc.png); background-repeat: no-repeat;background-position:  center bottom; min-height: 640px;'>\n");
            
            cadena.append("<div class=\"Titulo\" align=\"center\">Menú Principal Fenix</div>");
            
            cadena.append("<br/>");
            // The login is HTML-escaped for display here; the same value is SQL-escaped later for
            // the query.
            cadena.append("<div align=\"center\">" + escaparHtml(codusu) + "</div>");   
            cadena.append("<div id=\"Layer1\" style=\"position:absolute; left:-45px; top:65px; width:280px; height:7px; z-index:1\">\n");
            cadena.append("<table width=\"100%\" border=\"0\"  >\n");
            cadena.append("  <tr>\n");
	    cadena.append("    <td >\n");

            cadena.append("<ul id=\"treemenu1\" class=\"treeview\">\n");
            
            if (codusu == null) {
                codusu = "";
            }
            ResultSet tb2 = null;
            ResultSet tb = null;
            try {
                // ----- SQL y conexion -----
                Statement stm = _con.createStatement();
                Statement stm2 = _con.createStatement();

                tSqln = "execute procedure fng_obteneridend()";
                // The node id must be read before the root query because it is spliced into that
                // query and kept in nodo for the recursive subqueries.
                tb2 = stm.executeQuery(tSqln);
                tb2.next();
                nodo = tb2.getString(1);

                StringBuffer tSql = new StringBuffer("select a.nemap,m.codap,p.nompa,m.texmo, m.tlimo, m.codmo,m.opcmo,a.nomap,a.funap,a.urlap,m.tipmo")
                        .append(" from sgapl001m a, sgmod001m m,sgusu001m u, sgusu002a c, sgper003a n, sgper001m p,sgmod003a pxm")
                        .append(" where a.codap=m.codap and u.ideus=c.ideus and c.codap=a.codap and n.codco=c.codco and n.idepa=p.idepa and pxm.idepa=p.idepa and pxm.codmo=m.codmo")
                        .append(" and a.nemap='").append(escaparSql(nemap)).append("' and u.logus='").append(escaparSql(codusu)).append("' and n.idend=").append(nodo).append(" and pxm.tipmo in (0) and pxm.habmo='V' ");

                tb = stm.executeQuery(tSql.toString()); // consulta de aplicaciones ( raices )
                
                String appActual = "";
                String appSql = "";
                String idNodo = "";
                String opNodo = "";
                String tipo = "";
                boolean primeraVez = true;

                while (tb.next()) {
                    appSql = tb.getString("nomap").trim(); // nomap - nombre de la aplicacion
                    idNodo = tb.getString("codmo").trim(); // codmo	- clave del nodo del menu
                    opNodo = tb.getString("opcmo").trim(); // opcmo - clave de la opcion

                    if (!appSql.equals(appActual)) {
                        if (!primeraVez) {
                            cadena.append("</ul>\n</li>\n");
		
		    cadena.append("  </td>");
		    cadena.append("  </tr>");
		    cadena.append("  <tr>");
		    cadena.append("  <td>");
                        }
                        primeraVez = false;
                        appActual = appSql;
                        // Only the group heading is written for an application; the root row's own
                        // texmo is never shown, because the subquery method skips the text when
                        // menu is S.
                        cadena.append("<li><strong><font color=#3a6aad>" + appActual + "</font></strong>\n");
                        
                        cadena.append("<ul>\n");
                    }
                    // Children of each root row are written by pintar_subopciones into cadena; the
                    // value it returns is empty.
                    tipo = tb.getString("tipmo").trim(); // tipmo = tipo de nodo de opcion

                        //nivel=1 de todas las aplicaciones
                        cadena.append(pintar_subopciones(idNodo, tb.getString("nemap"), codusu, tb.getString("texmo"), _con, "", cadena, "S"));
                }
                tb.close(); //cerrar el ResultSet
                stm2.close();
                stm.close(); //cerrar el Statement
            } catch (Exception e2) {
                System.out.println("[com.pastca.apps.menup.servlets.MenuSup.doGet] " + e2);
            }            
                cadena.append("</ul>\n");
                cadena.append("</li>\n");
                cadena.append("</ul>\n");

                cadena.append(" </td>");
                cadena.append("</tr>");
                cadena.append("</table>");
	    
                cadena.append("</div>");
                cadena.append("<script type=\"text/javascript\">\n");
                cadena.append("ddtreemenu.createTree(\"treemenu1\", true)\n");
                cadena.append("</script>\n");
            
            cadena.append("</body>\n");
            cadena.append("</html>\n");
        } catch (Throwable e) {
            throw e;
        }
        return cadena.toString();
    }
    
    /**
     * Writes the enabled children of clave_nodo into the caller's buffer cadena in codmo order,
     * recursing into submenus. The returned string is always empty: cadena2 only gathers the
     * results of recursive calls, and the deepest call appends nothing, so all markup lands in
     * cadena.
     */
    public String pintar_subopciones(String clave_nodo, String aplicacion, String usuario, String texto, Connection conn, String nivel, StringBuffer cadena, String menu) {
        StringBuffer cadena2 = new StringBuffer();

        String tipmo = "";
        ResultSet res = null;
        Statement stm;
        Statement stm2;
        try {
            // Queries run on the conn argument; this local shadows the field of the same name.
            Connection _con = conn;
            stm = _con.createStatement();
            stm2 = _con.createStatement();

            // With menu S, the caller has already opened the <li> and <ul> for this level, so none
            // are written. Otherwise the node's text opens a new item with a nested list, which
            // the caller closes after this call returns.
            if (!menu.equals("S")) {

                cadena.append("<li>" + texto.trim());
                cadena.append("<ul>\n");
            }

            // Children always open their own item, so S applies to this level only.
            menu = "N";

            // Uses the same joins as the root query, but selects rows whose padmo is this node,
            // with no tipmo filter, ordered by codmo.
            StringBuffer tSqls = new StringBuffer("select a.nemap,m.codap,p.nompa,m.texmo, m.tlimo, m.codmo,m.opcmo,a.nomap,a.funap,a.urlap,m.tipmo")
                    .append(" from sgapl001m a, sgmod001m m,sgusu001m u, sgusu002a c, sgper003a n, sgper001m p,sgmod003a pxm")
                    .append(" where a.codap=m.codap and u.ideus=c.ideus and c.codap=a.codap and n.codco=c.codco and n.idepa=p.idepa and pxm.idepa=p.idepa and pxm.codmo=m.codmo")
                    .append(" and a.nemap='").append(escaparSql(aplicacion)).append("' and u.logus='").append(escaparSql(usuario)).append("' and n.idend=").append(nodo).append(" and m.padmo='").append(escaparSql(clave_nodo)).append("' and pxm.habmo='V'  order by codmo asc");

            // Each level creates its own statements, so this result set stays open while recursive
            // calls run their own queries on the same connection.
            res = stm2.executeQuery(tSqls.toString()); //Ejecuta la query

            while (res.next()) {//Recorre el result set

                tipmo = res.getString("tipmo").trim();
                
                // A tipmo of 1 marks a submenu: the method recurses with nivel one bar longer (""
                // then "|" then "||"), which is only passed down, and then closes the <ul> and
                // <li> the recursive call opened. A tipmo of 2 marks a link, and any other value
                // is skipped.
                if (tipmo.equals("1")) { //submenu                                    
                    cadena2.append(pintar_subopciones(res.getString("codmo").trim(), aplicacion, usuario, res.getString("texmo").trim(), conn, nivel + "|", cadena, menu));
                    cadena.append("</ul>\n</li>\n");
                }                
                else if (tipmo.equals("2")) {//Opcion
                    
                    // The href joins urlap and tlimo with a slash, so /ventas and lista.jsp give
                    // /ventas/lista.jsp, and the target opens the page in the frame named
                    // ppalFrame.
                    cadena.append("<li><a href=\"").append(res.getString("urlap").trim()).append("/").append(res.getString("tlimo").trim()).append("\"  target=\"ppalFrame\">").append(res.getString("texmo").trim()).append("</a></li>");                        
                }
            }

            res.close(); //Cierra el objeto ResultSet
            stm.close(); //Cierra el objeto Statement
            stm2.close(); //Cierra el objeto Statement

        } catch (Exception e2) {
            // Markup already written to cadena stays, so after a failure a submenu may be left
            // open while the caller still appends its closing tags.
            System.out.println("[com.ralretro.control.fenixTools.util.Barra.pintar_opciones] " + e2);
        }

        res = null;
        stm = null;
        stm2 = null;

        return cadena2.toString();
    }
    
    /**
     * Has the same body as pintar_subopciones and is called by genera_Menu_viejo. Nested submenus
     * below the first level are drawn by pintar_subopciones, which writes identical markup.
     */
    public String pintar_subopciones_viejo(String clave_nodo, String aplicacion, String usuario, String texto, Connection conn, String nivel, StringBuffer cadena, String menu) {
        StringBuffer cadena2 = new StringBuffer();

        String tipmo = "";
        ResultSet res = null;
        Statement stm;
        Statement stm2;
        try {
            Connection _con = conn;
            stm = _con.createStatement();
            stm2 = _con.createStatement();

            if (!menu.equals("S")) {

                cadena.append("<li>" + texto.trim());
                cadena.append("<ul>\n");
            }

            menu = "N";

            StringBuffer tSqls = new StringBuffer("select a.nemap,m.codap,p.nompa,m.texmo, m.tlimo, m.codmo,m.opcmo,a.nomap,a.funap,a.urlap,m.tipmo")
                    .append(" from sgapl001m a, sgmod001m m,sgusu001m u, sgusu002a c, sgper003a n, sgper001m p,sgmod003a pxm")
                    .append(" where a.codap=m.codap and u.ideus=c.ideus and c.codap=a.codap and n.codco=c.codco and n.idepa=p.idepa and pxm.idepa=p.idepa and pxm.codmo=m.codmo")
                    .append(" and a.nemap='").append(escaparSql(aplicacion)).append("' and u.logus='").append(escaparSql(usuario)).append("' and n.idend=").append(nodo).append(" and m.padmo='").append(escaparSql(clave_nodo)).append("' and pxm.habmo='V'  order by codmo asc");

            res = stm2.executeQuery(tSqls.toString()); //Ejecuta la query

            while (res.next()) {//Recorre el result set

                tipmo = res.getString("tipmo").trim();
                
                if (tipmo.equals("1")) { //submenu                                    
                    // Recursion continues in pintar_subopciones, so only the top call of each root
                    // entry runs in this method.
                    cadena2.append(pintar_subopciones(res.getString("codmo").trim(), aplicacion, usuario, res.getString("texmo").trim(), conn, nivel + "|", cadena, menu));
                    cadena.append("</ul>\n</li>\n");
                }                
                else if (tipmo.equals("2")) {//Opcion
                    
                    cadena.append("<li><a href=\"").append(res.getString("urlap").trim()).append("/").append(res.getString("tlimo").trim()).append("\"  target=\"ppalFrame\">").append(res.getString("texmo").trim()).append("</a></li>");                        
                }
            }

            res.close(); //Cierra el objeto ResultSet
            stm.close(); //Cierra el objeto Statement
            stm2.close(); //Cierra el objeto Statement

        } catch (Exception e2) {
            System.out.println("[com.ralretro.control.fenixTools.util.Barra.pintar_opciones] " + e2);
        }

        res = null;
        stm = null;
        stm2 = null;

        return cadena2.toString();
    }
}
