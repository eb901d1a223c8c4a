package com.ralretro.util;

import com.ralretro.connect.Conexion;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Writes an HTML menu for the session user: root nodes first, then each root's child links. Each
 * request opens its own connection and closes it once the menu is written.
 */
public class appMenu extends HttpServlet {

    private static final String CONTENT_TYPE = "text/html";

    /*
     * se llama al metodo sobreescrito del servlet para que realice ciertas operaciones
     * en este caso no hay que realizar ninguna operacion
     */
    @Override
    public void init() throws ServletException {
    }

    /*
     * Este es el metodo principal del servlet, en donde se realiza el despliegue del menu
     * que se lee desde la base de datos
     * Entradas = usuario de la sesion
     * salida = nodo padre con sus opciones hijas
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);

        // Listo a escribir
        PrintWriter out = response.getWriter();

        // obtenemos el valor de la variable Login externa
        new AtributoGlobal(request);
        HttpSession session = request.getSession(true);
        String codusu = (String) session.getAttribute("Usuario");

        // creacion de la tabla contenedor del menu
        out.println("<div id='Layer1' style='position:absolute; left:5px; top:46px; width:100%; height:24px; z-index:2'>");
        out.println("<table width='100%' height='30'>");
        out.println("<tr>");
        out.println("<td width='70%'>");
        out.println("<ul id='myMenu' class='zpHideOnLoad'>");
        // With no user in the session, both queries run with an empty login.
        if (codusu == null) {
            codusu = "";
        }

        String tSql = "";
        ResultSet tb2 = null;
        ResultSet tb = null;
        Conexion conexion = new Conexion("Ventas");
        Connection con = conexion.getConexion();
        try {
            // Obtenemos los nodos raiz visibles para el usuario
            tSql = "select b.texto,b.tlink,b.nnodo,b.clave,b.opcio, a.noapl, a.fuapl, a.coapl from sgapl001v a, sgapl002v b, sgusu001v u, sgper002v p where a.coapl=b.coapl and p.nnodo=b.nnodo and u.idgrp=p.idgrp and u.login=? and b.tlink is not null and b.padre='Raiz' and b.opcio='000001' and b.visib='S' order by 6,1";
            PreparedStatement stm = con.prepareStatement(tSql);
            stm.setString(1, codusu);

            // consulta de los hijos de cada nodo raiz
            tSql = "select a.*,b.*, a.coapl appID from sgapl001v a, sgapl002v b, sgusu001v u, sgper002v p where a.coapl=b.coapl and a.coapl=? and p.nnodo=b.nnodo and u.idgrp=p.idgrp and u.login=? and b.padre=? and b.tlink is not null and b.visib='S' order by texto";
            PreparedStatement stm2 = con.prepareStatement(tSql);

            tb = stm.executeQuery();

            String appActual = "";
            String appSql = "";
            String idNodo = "";
            String opNodo = "";

            while (tb.next()) {
                // Guardamos los datos del nodo actual
                appSql = tb.getString("noapl").trim();
                idNodo = tb.getString("clave").trim();
                opNodo = tb.getString("opcio").trim();

                //Dibujamos el nodo inicial 000001
                if (opNodo.equals("000001") || opNodo.equals("00001")) {
                    out.println("<li><a href='#'>" + escapeHtml(tb.getString("texto").trim()) + "</a><br><ul>");

                    // Obtenemos los hijos de este primer nodo
                    stm2.setString(1, tb.getString("coapl").trim());
                    stm2.setString(2, codusu);
                    stm2.setString(3, idNodo);
                    tb2 = stm2.executeQuery();
                    while (tb2.next()) {
                        // Every database value and the login pass through escapeHtml. The literal
                        // "&amp;" is the escaped form of the & separator inside the href
                        // attribute.
                        out.println("<li> <img border='0' src='themes/icon/icon_new.gif'> <a href='" + escapeHtml(tb2.getString("ubapl").trim()) + "/" + escapeHtml(tb2.getString("tlink").trim()) + "&amp;Usuario=" + escapeHtml(codusu) + "'>" + escapeHtml(tb2.getString("texto").trim()) + "</a> </li>");
                    }
                    out.println("</ul></li>");
                }
            }
            out.println("</li></ul>");

            // tb2 is still null when no root row matched.
            if (tb2 != null) {
                tb2.close();
            }
            tb.close();
            stm2.close();
            stm.close();

            System.out.println("Hola Mundo!");
        } catch (Exception e2) {
            System.out.println("[com.pastca.apps.menup.servlets.MenuSup.doGet] " + e2);
            throw new ServletException(e2);
        } finally {
            if (con != null) {
                conexion.close();
            }
        }
        out.close();
    }

    /**
     * Escapes the five characters that matter in HTML text and in single- or double-quoted
     * attributes. null becomes "".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // este metodo se llama cuando el servlet es destruido; no realiza ninguna operacion
    @Override
    public void destroy() {
    }
}
