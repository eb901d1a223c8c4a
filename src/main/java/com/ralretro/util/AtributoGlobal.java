/*
 * Moves a fixed set of per-user settings between a file msg/atrib/<user>.xml and the HTTP session.
 * The first constructor runs on a session's first request: it loads the file named by the Usuario
 * parameter and copies each element into a session attribute of the same name, then builds a
 * header from Barra. The second constructor does the reverse, reading the same keys from the
 * session and saving them to the user's file. Both load and save go through rutaEnCarpeta, so a
 * user name that resolves outside msg/atrib reads nothing and writes nothing.
 */
package com.ralretro.util;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class AtributoGlobal {

    // constructor uno para atributos de session
    public AtributoGlobal(HttpServletRequest request) {
        // getSession(true) creates the session when there is none, so this runs once per session;
        // later requests through this constructor change nothing.
        if (request.getSession(true).isNew()) {
            String usuario = request.getParameter("Usuario");
            XmlUtil xml = new XmlUtil("AtributosDeUsuario");
            // When the name resolves outside the folder, nothing is loaded, but the attributes
            // below are still set from the xml object as it was created.
            if (rutaEnCarpeta("msg/atrib", usuario + ".xml")) {
                xml.load("msg/atrib/" + usuario + ".xml");
            }
            request.getSession().setAttribute("NomUsu", xml.getElement("NomUsu"));
            request.getSession().setAttribute("Usuario", xml.getElement("Usuario"));
            request.getSession().setAttribute("Empresa", xml.getElement("Empresa"));
            request.getSession().setAttribute("Idioma", xml.getElement("Idioma"));
            request.getSession().setAttribute("TipUsu", xml.getElement("TipUsu"));
            request.getSession().setAttribute("Mensaje", xml.getElement("Mensaje"));
            request.getSession().setAttribute("SepMil", xml.getElement("SepMil"));
            request.getSession().setAttribute("SepDec", xml.getElement("SepDec"));
            request.getSession().setAttribute("FmtFec", xml.getElement("FmtFec"));
            request.getSession().setAttribute("FbdFec", xml.getElement("FbdFec"));
            request.getSession().setAttribute("Etiquetas", xml.getElement("Etiquetas"));
            request.getSession().setAttribute("Mensajes", xml.getElement("Mensajes"));
            request.getSession().setAttribute("UbicVentas", xml.getElement("UbicVentas"));
            request.getSession().setAttribute("RepoVentas", xml.getElement("RepoVentas"));
            request.getSession().setAttribute("rutaArchive", xml.getElement("rutaArchive"));
            request.getSession().setAttribute("NomEmpresa", xml.getElement("NomEmpresa"));
            request.getSession().setAttribute("LogoEmpresa", xml.getElement("LogoEmpresa"));
            request.getSession().setAttribute("FondoEmpresa", xml.getElement("FondoEmpresa"));
            // cabecera holds Barra's Cabecera01 output for the module named in the Webmodulo
            // session attribute.
            Barra b = new Barra((String) request.getSession().getAttribute("Webmodulo"));
            request.getSession().setAttribute("cabecera", b.Cabecera01());
        }
    }

    // constructor dos para atributos de usuarios
    public AtributoGlobal(HttpServletRequest request, String usuario) {
        XmlUtil xml = new XmlUtil("AtributosDeUsuario");
        xml.addElement("NomUsu", request.getSession().getAttribute("NomUsu").toString());
        xml.addElement("Usuario", request.getSession().getAttribute("Usuario").toString());
        xml.addElement("Empresa", request.getSession().getAttribute("Empresa").toString());
        xml.addElement("Idioma", request.getSession().getAttribute("Idioma").toString());
        xml.addElement("TipUsu", request.getSession().getAttribute("TipUsu").toString());
        xml.addElement("Mensaje", request.getSession().getAttribute("Mensaje").toString());
        xml.addElement("SepMil", request.getSession().getAttribute("SepMil").toString());
        xml.addElement("SepDec", request.getSession().getAttribute("SepDec").toString());
        xml.addElement("FmtFec", request.getSession().getAttribute("FmtFec").toString());
        xml.addElement("FbdFec", request.getSession().getAttribute("FbdFec").toString());
        xml.addElement("Etiquetas", request.getSession().getAttribute("Etiquetas").toString());
        xml.addElement("Mensajes", request.getSession().getAttribute("Mensajes").toString());
        xml.addElement("UbicVentas", request.getSession().getAttribute("UbicVentas").toString());
        xml.addElement("RepoVentas", request.getSession().getAttribute("RepoVentas").toString());
        xml.addElement("rutaArchive", request.getSession().getAttribute("rutaArchive").toString());
        xml.addElement("NomEmpresa", request.getSession().getAttribute("NomEmpresa").toString());
        xml.addElement("LogoEmpresa", request.getSession().getAttribute("LogoEmpresa").toString());
        xml.addElement("FondoEmpresa", request.getSession().getAttribute("FondoEmpresa").toString());
        // If the path check fails, nothing is written and no error is raised.
        if (rutaEnCarpeta("msg/atrib", usuario + ".xml")) {
            xml.save("msg/atrib/" + usuario + ".xml");
        }
    }

    /**
     * Resolves both paths relative to the working directory and checks the file's canonical path
     * starts with the folder's path plus a separator. For example, "../x.xml" resolves to
     * .../msg/x.xml, which lacks the .../msg/atrib/ prefix, so the result is false. The trailing
     * separator keeps a sibling folder such as msg/atribX from matching. An IOException also gives
     * false.
     */
    private static boolean rutaEnCarpeta(String carpeta, String archivo) {
        try {
            String base = new File(carpeta).getCanonicalPath() + File.separator;
            String ruta = new File(carpeta, archivo).getCanonicalPath();
            return ruta.startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }
}
