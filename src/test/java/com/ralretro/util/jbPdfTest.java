/*
 * Drives jbPdf through a fake session and checks the PDF files it writes. The first test writes an
 * 80-row report and checks that it takes two pages, that the title, column headings and footer
 * repeat on each page, and that every row appears exactly once. The second test gives a password
 * to both Crear and CrearDocPre and checks that each file is AES-encrypted and opens only with
 * that password.
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class jbPdfTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Writes a 40x20 PNG logo and points RepoVentas at the temporary folder, so the output lands
     * at root/ana/<name>.pdf.
     */
    private jbPdf nuevo() throws IOException {
        File logo = new File(carpeta.getRoot(), "logo.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
        final Map<String, Object> atributos = new HashMap<String, Object>();
        atributos.put("RepoVentas", carpeta.getRoot().getPath());
        atributos.put("LogoEmpresa", logo.getPath());
        atributos.put("NomEmpresa", "Empresa");
        // The session answers getAttribute from the map and returns null for every other call.
        return new jbPdf((HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpSession.class},
                (proxy, metodo, args) -> metodo.getName().equals("getAttribute") ? atributos.get(args[0]) : null));
    }

    /**
     * ISO-8859-1 maps each byte to one char, so text operands in the content stream show up as
     * "(text)".
     */
    private static String pagina(PdfReader r, int n) throws IOException {
        return new String(r.getPageContent(n), "ISO-8859-1");
    }

    @Test
    public void informeDeDosPaginas() throws Exception {
        jbPdf pdf = nuevo();
        // An empty last argument means no password.
        assertNotNull(pdf.Crear("informe", "ana", "V", "G", ""));
        pdf.Cabecera1("Ventas del mes");
        pdf.Campos(new String[] {"Codigo", "Nombre"}, new int[] {30, 70});
        // Eighty rows are too many for one page, which forces a page break.
        for (int i = 1; i <= 80; i++) {
            pdf.Registro(new Object[] {"fila " + i, "cliente"});
        }
        pdf.Cerrar();

        PdfReader r = new PdfReader(new File(carpeta.getRoot(), "ana/informe.pdf").getPath());
        assertEquals(2, r.getNumberOfPages());
        String todo = "";
        for (int n = 1; n <= 2; n++) {
            String p = pagina(r, n);
            assertTrue(p.contains("(Ventas del mes)") && p.contains("(Codigo)"));
            assertTrue(p.contains("(eFenix / ana / P\u00e1g " + n + ")"));
            todo += p;
        }
        // every row once, across the break, and never the probe row
        assertEquals(80, todo.split("\\(fila ").length - 1);
        assertTrue(pagina(r, 2).contains("(fila 80)"));
        assertFalse(todo.contains("borrar"));
    }

    @Test
    public void contrasenaCifraElArchivo() throws Exception {
        jbPdf pdf = nuevo();
        pdf.Crear("secreto", "ana", "V", "G", "clave");
        pdf.Cabecera1("Reservado");
        pdf.Cerrar();
        jbPdf pre = nuevo();
        // The JPEG is written under fotos before CrearDocPre runs.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(carpeta.newFolder("fotos"), "membrete.jpg"));
        pre.CrearDocPre("carta", "ana", "V", "G", "clave", "T", new float[] {18f, 18f, 18f, 18f});
        pre.CabeceraDocpre();
        pre.Cerrar();
        for (String nombre : new String[] {"secreto", "carta"}) {
            File archivo = new File(carpeta.getRoot(), "ana/" + nombre + ".pdf");
            String ruta = archivo.getPath();
            assertTrue(new PdfReader(ruta, "clave".getBytes()).isEncrypted());
            // AESV2 is the PDF crypt filter for 128-bit AES.
            assertTrue(new String(Files.readAllBytes(archivo.toPath()), "ISO-8859-1").contains("/CFM/AESV2"));
            try {
                new PdfReader(ruta);
                fail("abierto sin contrasena");
            } catch (IOException esperado) {
            }
            try {
                // A fixed user password is also rejected, so only the password that was passed in
                // opens the file.
                new PdfReader(ruta, "userpass".getBytes());
                fail("abierto con la contrasena fija");
            } catch (IOException esperado) {
            }
        }
    }
}
