/*
 * Wraps a DOM document that has one root element and flat children holding text. The constructor
 * creates an empty root, and load can replace the whole document from a file. getElement and
 * addElement read and append children, and save writes the tree back with indentation. Failures in
 * construction, loading and saving are logged through ArchivoErrores and swallowed, so callers
 * never see those exceptions.
 */
package com.ralretro.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Documento XML plano: una raiz con un elemento de texto por nombre.
 */
public class XmlUtil {

    /**
     * load replaces this whole document, so after a successful load the root name given to the
     * constructor no longer applies.
     */
    private Document doc;
    ArchivoErrores err = new ArchivoErrores();

    public XmlUtil(String raiz) {
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement(raiz));
        } catch (Exception ex) {
            err.Grabar(raiz, "com.ralretro.util.XmlUtil.XmlUtil", ex.toString());
        }
    }

    // Carga el archivo; si no existe o no se puede leer, el documento queda como estaba
    public void load(String ruta) {
        try {
            File file = new File(ruta);
            // A missing path, or a directory, is skipped with no log entry; only a parse or read
            // failure is logged.
            if (file.isFile()) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            }
        } catch (Exception ex) {
            err.Grabar(ruta, "com.ralretro.util.XmlUtil.load", ex.toString());
        }
    }

    // Texto del primer elemento con ese nombre, o null si no existe
    public String getElement(String nombre) {
        // getElementsByTagName searches every descendant, not just direct children, in document
        // order; item(0) is null when nothing matches.
        Node nodo = doc.getDocumentElement().getElementsByTagName(nombre).item(0);
        return nodo == null ? null : nodo.getTextContent();
    }

    /**
     * The new element is appended even if one with the same name exists, so after a repeated name
     * getElement still returns the first value.
     */
    public void addElement(String nombre, String valor) {
        Element elemento = doc.createElement(nombre);
        elemento.setTextContent(valor);
        doc.getDocumentElement().appendChild(elemento);
    }

    public void save(String ruta) {
        try {
            File file = new File(ruta);
            // getParentFile is null for a bare file name, which is then written in the working
            // directory.
            if (file.getParentFile() != null && !file.getParentFile().isDirectory()) file.getParentFile().mkdirs();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception ex) {
            err.Grabar(ruta, "com.ralretro.util.XmlUtil.save", ex.toString());
        }
    }

}
