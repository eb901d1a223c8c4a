/*
 * Acts as a PDF page event for the com.lowagie library. When each page ends, it draws a centred
 * 7-point Helvetica footer below the content area, made of PiePag plus the page number while
 * numPag is true. Errors while drawing go to the error log, so page output continues.
 */
package com.ralretro.util;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Pie de pagina de jbPdf: al terminar cada pagina escribe PiePag, seguido del numero de la pagina
 * mientras numPag sea true.
 */
public class NumeroPaginas extends PdfPageEventHelper {

    public String PiePag = "";
    public boolean numPag = true;
    ArchivoErrores err = new ArchivoErrores();

    public void onEndPage(PdfWriter writer, Document document) {
        try {
            // Plain concatenation with no separator, so a PiePag of "Pag. " on page 3 gives "Pag.
            // 3".
            String texto = numPag ? PiePag + writer.getPageNumber() : PiePag;
            BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
            PdfContentByte cb = writer.getDirectContent();
            cb.beginText();
            cb.setFontAndSize(bf, 7);
            cb.showTextAligned(Element.ALIGN_CENTER, texto,
                    (document.left() + document.right()) / 2, document.bottom() / 2, 0);
            cb.endText();
        } catch (Exception ex) {
            // PiePag goes into the user slot of the log line.
            err.Grabar(PiePag, "com.ralretro.util.NumeroPaginas.onEndPage", ex.toString());
        }
    }

}
