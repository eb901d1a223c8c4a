/*
 * Writes a paged PDF report with the iText (com.lowagie) library into a per-user folder taken from
 * the session. It lays out a logo header, rows of label and value pairs, a column-label row and
 * buffered data rows. A Crear or CrearDocPre call must come first: it binds the writer to the
 * shared Document, sets margins, page size, base font and footer text, and opens the document.
 * Header and label methods add their tables at once and keep them in fields, and Campos also fixes
 * the column widths Porcen that Registro and Cabecera3 need. Registro buffers rows in Registros
 * and, when they no longer fit, flushes them, starts a page and replays the kept headers, as
 * Nueva_Pagina does; Cerrar flushes the rest and closes.
 */
package com.ralretro.util;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Watermark;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.servlet.http.HttpSession;

/**
 * One instance produces one report file, since its single Document is opened in Crear and closed
 * in Cerrar; styling fields set between calls (alignment, borders, color, font) apply to every
 * later cell until changed.
 */
public class jbPdf
{
    /**
     * Most methods catch their own exceptions and record them here through Grabar, so callers must
     * check for null or false returns instead of catching.
     */
    ArchivoErrores err=new ArchivoErrores();
    /**
     * Shared target of all adds; PdfWriter.getInstance in Crear binds the writer to whichever
     * Document this field holds at that moment.
     */
    Document document=new Document();    
    String arch="";
    /**
     * Fixed room for five label/value header tables; Cabecera2 fills slot cantCab2, and a sixth
     * call falls out of bounds, is logged and returns null.
     */
    PdfPTable[] Cabecera2=new PdfPTable[5];
    /**
     * Logo or letterhead image loaded by Crear or CrearDocPre and placed in the first cell of the
     * top header.
     */
    Image pastca;
    Cell cell;
    /**
     * Scratch cell reused by the header and label builders; Registro uses its own local cell
     * instead.
     */
    PdfPCell celda;
    /**
     * Per-column horizontal alignments indexed by table column; when non-null they override
     * Alinear in Campos and Registro and need an entry for every column.
     */
    int[] AlinearCeldas;
    /**
     * Font for String values in Registro, kept apart from the integer size fuente, which sizes the
     * bold header and label text.
     */
    Font Fuente=FontFactory.getFont("Helvetica", 8, Font.NORMAL);
    int fuente=8;
    /**
     * Default horizontal alignment; 0 is Element.ALIGN_LEFT.
     */
    int Alinear=0;
    /**
     * Default cell border; 0 is Rectangle.NO_BORDER.
     */
    int Borde=0;
    /**
     * Per-column borders, indexed by column like AlinearCeldas; when non-null they override Borde
     * in Registro.
     */
    int[] BordeCeldas;
    /**
     * Source of the output folder (RepoVentas), the company name and the logo path read in Crear.
     */
    HttpSession session=null;
    /**
     * Stripe state for Guias: B paints the next record white, any other value light grey; Registro
     * flips it after each record.
     */
    String colorFila="B";
    /**
     * Created in Crear; Registro uses it to test whether the buffered rows still fit on the
     * current page.
     */
    public PdfWriter writer; 
    /**
     * Top header kept so Registro and Nueva_Pagina can repeat it on each new page.
     */
    public PdfPTable Cabecera1;
    /**
     * Column-label row, repeated on new pages like Cabecera1.
     */
    public PdfPTable Campos;
    /**
     * Buffer of data rows not yet added to the document; null means the next Registro or Cabecera3
     * starts a fresh table with the Porcen widths.
     */
    public PdfPTable Registros;
    /**
     * Built and added by Cabecera4 but not replayed on new pages.
     */
    public PdfPTable Cabecera4;
    /**
     * Number of Cabecera2 tables built so far; it is both the next free slot and the bound used
     * when replaying them.
     */
    public int cantCab2=0;
    /**
     * Relative column widths set by Campos; Registros is built with one column per entry, so
     * Campos (or a direct assignment) must come before Registro and Cabecera3.
     */
    public int[] Porcen;
    /**
     * Background for styled Campos cells and Registro cells; while set, it takes precedence over
     * the Guias stripes.
     */
    public Color color=null;
    /**
     * Optional watermark; it must be assigned before Crear, which adds it just before opening the
     * document.
     */
    public Watermark fondo=null;
    /**
     * Page event handler registered with the writer; Crear and CrearDocPre set its footer text.
     */
    public NumeroPaginas PiePaginas=new NumeroPaginas();
    /**
     * When true and color is null, records alternate white and light grey backgrounds.
     */
    public boolean Guias=false;
    
    public jbPdf(HttpSession _session)
    {
        session=_session;
    }//Fin de jbPdf    
    
    /**
     * Returns today as dd/MM/yyyy with day and month padded to two digits, or an empty string
     * after logging a failure; Cabecera1 shows it in its date block.
     */
    public String FechaActual()
    {
        try
        {  
            Calendar date=Calendar.getInstance();                    
            // Calendar months count from 0, hence the +1: month index 2 becomes 3 and is padded to
            // 03.
            int mes=date.get(Calendar.MONTH)+1;
            String Mes=Integer.toString(mes);
            if(mes<10){ Mes="0"+Integer.toString(mes);} 
            String dia=Integer.toString(date.get(Calendar.DAY_OF_MONTH));
            // Example: day 5 of month 3 gives 05/03/ followed by the four-digit year.
            if(date.get(Calendar.DAY_OF_MONTH)<10){ dia="0"+Integer.toString(date.get(Calendar.DAY_OF_MONTH));}
            return dia+"/"+Mes+"/"+date.get(Calendar.YEAR);
        }
        catch(Exception ex)
        {
            err.Grabar("Fecha Actual","com.ralretro.util.jbPdf.FechaActual", ex.toString());
            return "";
        }
    }    
    
    /**
     * Builds h:m:s plus AM or PM from the 12-hour Calendar.HOUR field, which runs 0 to 11; only
     * separators are added, so hour 3, minute 7, second 5 in the afternoon gives 3:7:5 PM.
     */
    public String HoraActual()
    {
        try
        {  
            Calendar date=Calendar.getInstance();
            String hora=date.get(Calendar.HOUR)+":";
            hora=hora+date.get(Calendar.MINUTE)+":";
            hora=hora+date.get(Calendar.SECOND)+" ";
            if(date.get(Calendar.AM_PM)==Calendar.AM){ hora=hora+"AM";}else{ hora=hora+"PM";}
            return hora;
        }
        catch(Exception ex)
        {
            err.Grabar("HoraActual","com.ralretro.util.jbPdf.HoraActual", ex.toString());
            return "";
        }        
    }    
    
    /**
     * Shortcut with footer mode T, 18-point margins on every side and LETTER paper.
     */
    public Document Crear(String Arch,String Usuario,String OriPapel,String Letra,String contrasena)
    {
        return Crear(Arch,Usuario,OriPapel,Letra,contrasena,"T",new float[]{18f, 18f, 18f, 18f},"LETTER");        
    }    
    
    /**
     * Same defaults as above, but with a chosen footer mode.
     */
    public Document Crear(String Arch,String Usuario,String OriPapel,String Letra,String contrasena,String PiePag)
    {
        return Crear(Arch,Usuario,OriPapel,Letra,contrasena,PiePag,new float[]{18f, 18f, 18f, 18f},"LETTER");        
    }        
    
    /**
     * Opens the output file and the document, returning the open Document or null after logging;
     * it must run before any header or row method. Arch is the file name without extension,
     * OriPapel H means landscape, Letra is P, G or a point size, an empty contrasena leaves the
     * file unencrypted, PiePag picks the footer text and Margen needs four values.
     */
    public Document Crear(String Arch,String Usuario,String OriPapel,String Letra,String contrasena,String PiePag,float[] Margen,String Tamano)
    {
        FileOutputStream salida=null;
        try
        {
            // Remembered for error logging in Alinear.
            arch=Arch;
            // The file goes to RepoVentas/Usuario/Arch.pdf; mkdir creates only the last folder, so
            // RepoVentas must already exist.
            File file=new File((String)session.getAttribute("RepoVentas")+"/"+Usuario);
            if(!file.isDirectory()){ file.mkdir();}
            salida=new FileOutputStream(file.toString()+"/"+Arch+".pdf");
            // Binding the writer to the shared Document is what sends every later document.add
            // into this file.
            writer=PdfWriter.getInstance(document,salida);
            // Registered before open so the footer handler receives the events of every page.
            writer.setPageEvent(PiePaginas);
            if(!contrasena.equals(""))
            {
                // The same string serves as user and owner password, and the permissions allow
                // printing and copying.
                writer.setEncryption(PdfWriter.ENCRYPTION_AES_128, contrasena, contrasena, PdfWriter.AllowPrinting | PdfWriter.AllowCopy);        
            }
            // Document.setMargins takes left, right, top and bottom in points, so Margen needs at
            // least four entries.
            document.setMargins(Margen[0],Margen[1],Margen[2],Margen[3]);
            document.addSubject((String)session.getAttribute("NomEmpresa"));
            document.addAuthor(Usuario);

            // A missing or unreadable logo path throws here, so the whole call fails and returns
            // null.
            pastca=Image.getInstance((String)session.getAttribute("LogoEmpresa"));
            
            // Any other Tamano leaves the page size the Document already has; rotate() swaps width
            // and height for landscape.
            if(Tamano.equals("LETTER"))
            {
                if(OriPapel.equals("H")){document.setPageSize(PageSize.LETTER.rotate());}else{document.setPageSize(PageSize.LETTER);}
            }
            else if(Tamano.equals("A4"))
            {
                if(OriPapel.equals("H")){document.setPageSize(PageSize.A4.rotate());}else{document.setPageSize(PageSize.A4);}
            }
            else if(Tamano.equals("LEGAL"))
            {
                if(OriPapel.equals("H")){document.setPageSize(PageSize.LEGAL.rotate());}else{document.setPageSize(PageSize.LEGAL);}
            }
            
            if(OriPapel.equals("H")){ document.getPageSize().rotate(); }

            // P gives 7 points, G gives 8, and anything else must parse as an integer size or the
            // call fails; Fuente and fuente are kept in step.
            if(Letra.equals("P")){ Fuente=FontFactory.getFont("Helvetica", 7, Font.NORMAL); fuente=7;}
            else if(Letra.equals("G")){Fuente=FontFactory.getFont("Helvetica", 8, Font.NORMAL); fuente=8;}
            else{ Fuente=FontFactory.getFont("Helvetica", Integer.parseInt(Letra), Font.NORMAL); fuente=Integer.parseInt(Letra);}
            
            // T puts a fixed prefix and the user name before the text Pág, N puts only Pág; any
            // other mode keeps the footer text PiePaginas already holds.
            if(PiePag.equals("T")){PiePaginas.PiePag="eFenix / "+Usuario+" / Pág ";}
            if(PiePag.equals("N")){ PiePaginas.PiePag="Pág ";}            
            
            // Added before open(), so the watermark has to be set on fondo before this call.
            if(fondo!=null)
            {
                document.add(fondo);
            }            
            
            // Page size and margins must be set before this point; after it the document accepts
            // content.
            document.open();
            System.out.println("Archivo "+Arch+".pdf Creado");
            return document;
        }
        catch(Exception e)
        {
            err.Grabar(Usuario,"com.ralretro.util.jbPdf.Crear", e.toString());
            e.printStackTrace();
            // The stream is closed on failure so the file is not left open, but the document and
            // writer fields may still refer to the failed attempt.
            try{ if(salida!=null){ salida.close();} }catch(Exception ex){}
            return null;
        }
    }//Fin de Crear
    
    /**
     * Variant for preprinted documents: it always uses LETTER paper, reads the letterhead from
     * RepoVentas/fotos/membrete.jpg, replaces footer T with a fixed contact line and sets numPag
     * on the footer handler to false; otherwise it behaves like Crear, including the null return
     * on failure.
     */
    public Document CrearDocPre(String Arch,String Usuario,String OriPapel,String Letra,String contrasena,String PiePag,float[] Margen)
    {
        FileOutputStream salida=null;
        try
        {
            arch=Arch;
            File file=new File((String)session.getAttribute("RepoVentas")+"/"+Usuario);
            if(!file.isDirectory()){ file.mkdir();}
            salida=new FileOutputStream(file.toString()+"/"+Arch+".pdf");
            writer=PdfWriter.getInstance(document,salida);            
            writer.setPageEvent(PiePaginas);
            if(!contrasena.equals(""))
            {
                writer.setEncryption(PdfWriter.ENCRYPTION_AES_128, contrasena, contrasena, PdfWriter.AllowPrinting | PdfWriter.AllowCopy);
            }
            
            document.setMargins(Margen[0],Margen[1],Margen[2],Margen[3]);
            document.addSubject((String)session.getAttribute("NomEmpresa"));
            document.addAuthor(Usuario);

            pastca=Image.getInstance((String)session.getAttribute("RepoVentas")+"/fotos/membrete.jpg");
            if(OriPapel.equals("H")){document.setPageSize(PageSize.LETTER.rotate());}else{document.setPageSize(PageSize.LETTER);}

            if(Letra.equals("P")){ Fuente=FontFactory.getFont("Helvetica", 7, Font.NORMAL); fuente=7;}
            else if(Letra.equals("G")){Fuente=FontFactory.getFont("Helvetica", 8, Font.NORMAL); fuente=8;}
            else{ Fuente=FontFactory.getFont("Helvetica", Integer.parseInt(Letra), Font.NORMAL); fuente=Integer.parseInt(Letra);}
            
            if(PiePag.equals("T")){ PiePaginas.PiePag="Calle Ejemplo Nº 1-23 - Tlf.: 000-0000000 - Fax 000-0000001 - E-mail contacto@empresa.example";}
            if(PiePag.equals("N")){ PiePaginas.PiePag="Pág ";}
            // Set after the footer text; unlike Crear, this variant turns numPag off.
            PiePaginas.numPag=false;
            
            if(fondo!=null){ document.add(fondo); }
            
            document.open();
            System.out.println("Archivo "+Arch+".pdf Creado");
            return document;
        }
        catch(Exception e)
        {
            // Logged under the Crear tag, so failures of both methods carry the same label in the
            // error log.
            err.Grabar(Usuario,"com.ralretro.util.jbPdf.Crear", e.toString());
            e.printStackTrace();
            try{ if(salida!=null){ salida.close();} }catch(Exception ex){}
            return null;
        }
    }//Fin de CrearDocPre
    
    /**
     * Flushes the pending Registros rows before closing, since rows only reach the page when their
     * buffer is added; after close the document accepts nothing more.
     */
    public void Cerrar()
    {
        try
        {
            if(Registros!=null){ document.add(Registros); }
            document.close();
        }
        catch(Exception ex)
        {
            err.Grabar("Cerrar","com.ralretro.util.jbPdf.Cerrar", ex.toString());
        }
    }//Fin de Cerrar
    
    /**
     * Builds a letterhead header of 15/70/15 relative widths with a bottom rule: the image on the
     * left, an empty title and a blank right cell. It is stored in Cabecera1, so page breaks
     * repeat it.
     */
    public PdfPTable CabeceraDocpre()
    {
        try
        {
            Cabecera1=new PdfPTable(3);
            // With 100 percent width, these relative widths give the image 15, the centre 70 and
            // the right cell 15 percent of the line.
            int headerwidths[] = {15,70,15};
            Cabecera1.setWidths(headerwidths);
            Cabecera1.setWidthPercentage(100);
            
            celda=new PdfPCell(pastca);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
            celda.setBorder(Rectangle.BOTTOM);
            celda.setPadding(3.0f);            
            Cabecera1.addCell(celda);            
            document.add(Cabecera1);
            
            celda=new PdfPCell(new Phrase("", FontFactory.getFont("Helvetica", 14, Font.BOLD)));
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
            celda.setBorder(Rectangle.BOTTOM);         
            Cabecera1.addCell(celda);
            

            celda=new PdfPCell(new Phrase(" "));
            celda.setBorder(Rectangle.BOTTOM);         
            Cabecera1.addCell(celda);            
            document.add(Cabecera1);            
            return Cabecera1;
        }
        catch(Exception ex)
        {
            err.Grabar("Documento Prediseñado","com.ralretro.util.jbPdf.CabeceraDocPre", ex.toString());
            return null;
        }
    }    
    
    /**
     * Default right-hand block: the label Fecha de Creación above the date and time.
     */
    public PdfPTable Cabecera1(String Titulo)
    {
        return Cabecera1(Titulo,"Fecha de Creación");
    }    
    
    /**
     * Adds the top header at once and keeps it in Cabecera1 for page breaks: logo, bold 14-point
     * title and a right cell. That cell is blank when Campo is the marker Nulo; otherwise it is a
     * borderless nested table of Campo, FechaActual and HoraActual in bold at the fuente size.
     * Returns null after logging on failure.
     */
    public PdfPTable Cabecera1(String Titulo,String Campo)
    {
        try
        {
            Cabecera1=new PdfPTable(3);
            int headerwidths[] = {15,70,15};
            Cabecera1.setWidths(headerwidths);
            Cabecera1.setWidthPercentage(100);
            
            celda=new PdfPCell(pastca);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
            celda.setBorder(Rectangle.BOTTOM);
            celda.setPadding(3.0f);            
            Cabecera1.addCell(celda);
            
            celda=new PdfPCell(new Phrase(Titulo, FontFactory.getFont("Helvetica", 14, Font.BOLD)));
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
            celda.setBorder(Rectangle.BOTTOM);         
            Cabecera1.addCell(celda);
            
            if(Campo.equals("Nulo"))
            {
                celda=new PdfPCell(new Phrase(" "));
                celda.setBorder(Rectangle.BOTTOM);         
                Cabecera1.addCell(celda);
            }
            else
            {                
                // A one-column inner table stacks the three lines inside the single right-hand
                // cell.
                PdfPTable interna=new PdfPTable(1);            
                celda=new PdfPCell(new Phrase(Campo, FontFactory.getFont("Helvetica", fuente, Font.BOLD)));
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
                celda.setBorder(Rectangle.NO_BORDER);            
                interna.addCell(celda);
                
                celda=new PdfPCell(new Phrase(FechaActual(), FontFactory.getFont("Helvetica", fuente, Font.BOLD)));
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
                celda.setBorder(Rectangle.NO_BORDER);            
                interna.addCell(celda);

                celda=new PdfPCell(new Phrase(HoraActual(), FontFactory.getFont("Helvetica", fuente, Font.BOLD)));
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
                celda.setBorder(Rectangle.NO_BORDER);            
                interna.addCell(celda);
                
                celda=new PdfPCell(interna);
                celda.setBorder(Rectangle.BOTTOM);            
                Cabecera1.addCell(celda);
            }
            document.add(Cabecera1);            
            return Cabecera1;
        }
        catch(Exception ex)
        {
            err.Grabar(Titulo,"com.ralretro.util.jbPdf.Cabecera1", ex.toString());
            return null;
        }
    }//Fin de Cabecera1 
    
    /**
     * Adds one row of label: value pairs and keeps it in the next Cabecera2 slot so page breaks
     * replay it; etiqueta and valor need at least Porc.length entries, and Porc gives the relative
     * widths. Returns the whole array, or null after logging.
     */
    public PdfPTable[] Cabecera2(String[] etiqueta,String[] valor, int[] Porc)
    {
        try
        {
            Cabecera2[cantCab2]=new PdfPTable(Porc.length);
            Cabecera2[cantCab2].setWidths(Porc);
            Cabecera2[cantCab2].setWidthPercentage(100);

            for(int i=0;i<Porc.length;i++)
            {
                Phrase texto=null;
                // A label gets a colon after it in bold, followed by the value in normal weight;
                // for example, Cliente and X give Cliente: X, while an empty label gives just X.
                if(!etiqueta[i].equals(""))
                {                
                    texto=new Phrase(etiqueta[i]+": ", FontFactory.getFont("Helvetica", fuente, Font.BOLD));
                }
                else
                {
                    texto=new Phrase("", FontFactory.getFont("Helvetica", fuente, Font.BOLD));
                }
                texto.add(new Chunk(valor[i], FontFactory.getFont("Helvetica", fuente, Font.NORMAL)));
                celda=new PdfPCell(texto);
                // Uses the shared Alinear and Borde settings, not the per-column arrays.
                celda.setHorizontalAlignment(Alinear);
                celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
                celda.setBorder(Borde);            
                Cabecera2[cantCab2].addCell(celda);                
            }
            document.add(Cabecera2[cantCab2]);
            // The counter moves only after a successful add, so a failed call leaves the same slot
            // to be overwritten next time.
            cantCab2++;
            return Cabecera2;
        }
        catch(Exception ex)
        {
            err.Grabar("Cabecera2[cantCab2]","com.ralretro.util.jbPdf.Cabecera2[cantCab2]", ex.toString());
            return null;
        }
    }//Fin de Cabecera2
    
    /**
     * Default alignment C, centred.
     */
    public PdfPTable Cabecera3(String valor)
    {
        return Cabecera3(valor,"C");
    }    

    /**
     * Adds a grey full-width band with the upper-cased text as a row inside Registros, so it is
     * flushed with the data rows instead of being added at once, and it is not repeated on new
     * pages; it needs Porcen. Alignment codes are L, C, R and J, and any other leaves the cell
     * default.
     */
    public PdfPTable Cabecera3(String valor,String Alinear)
    {
        try
        {
            // A fresh buffer started here uses the widths from the last Campos call.
            if(Registros==null){ Registros=new PdfPTable(Porcen.length); Registros.setWidthPercentage(100); Registros.setWidths(Porcen);}
            Font letras=FontFactory.getFont("Helvetica", fuente, Font.BOLD);            
            
            celda=new PdfPCell(new Phrase(valor.toUpperCase(), letras));
            if(Alinear.toUpperCase().equals("L")){ celda.setHorizontalAlignment(Element.ALIGN_LEFT);}
            if(Alinear.toUpperCase().equals("C")){ celda.setHorizontalAlignment(Element.ALIGN_CENTER);}
            if(Alinear.toUpperCase().equals("R")){ celda.setHorizontalAlignment(Element.ALIGN_RIGHT);}
            if(Alinear.toUpperCase().equals("J")){ celda.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);}            
            celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
            celda.setPadding(2.0f);
            celda.setBorder(Rectangle.NO_BORDER);            
            // Spanning all Porcen.length columns makes the band fill one whole row.
            celda.setColspan(Porcen.length);
            celda.setBackgroundColor(new Color(204,204,204));
            Registros.addCell(celda);
            return Registros;
        }
        catch(Exception ex)
        {
            err.Grabar("Cabecera3","com.ralretro.util.jbPdf.Cabecera3", ex.toString());
            return null;
        }        
    }//Fin de Cabecera3
    
    /**
     * Adds a stand-alone grey one-column band at once; the table is kept in Cabecera4, but page
     * breaks do not replay it.
     */
    public PdfPTable Cabecera4(String valor,String Alinear)
    {
        try
        {
            Cabecera4=new PdfPTable(1);
            int headerwidths[]={100};
            Cabecera4.setWidths(headerwidths);
            Cabecera4.setWidthPercentage(100);
            
            Font letras=FontFactory.getFont("Helvetica", fuente, Font.BOLD);          
            
            celda=new PdfPCell(new Phrase(valor.toUpperCase(), letras));
            if(Alinear.toUpperCase().equals("L")){ celda.setHorizontalAlignment(Element.ALIGN_LEFT);}
            if(Alinear.toUpperCase().equals("C")){ celda.setHorizontalAlignment(Element.ALIGN_CENTER);}
            if(Alinear.toUpperCase().equals("R")){ celda.setHorizontalAlignment(Element.ALIGN_RIGHT);}
            if(Alinear.toUpperCase().equals("J")){ celda.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);}            
            
            celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
            celda.setPadding(2.0f);
            celda.setBorder(Rectangle.NO_BORDER);
            celda.setBackgroundColor(new Color(204,204,204));
            Cabecera4.addCell(celda);
            document.add(Cabecera4);
            return Cabecera4;
        }
        catch(Exception ex)
        {
            err.Grabar("Cabecera4","com.ralretro.util.jbPdf.Cabecera4", ex.toString());
            return null;
        }        
    }//Fin de Cabecera4
    
    /**
     * Defaults every column to a bottom border.
     */
    public PdfPTable Campos(String[] etiqueta,int[] Porc)
    {
        String x[]=new String[Porc.length];
        for(int i=0;i<x.length;i++){ x[i]="B";}
        return Campos(etiqueta,Porc,x);
    }//Fin de Campos (sobrecargado)    
    
    /**
     * Adds the bold column-label row at once, stores it in Campos for page breaks and makes Porc
     * the widths of later Registros tables. Border codes N, L, R, T and B set one side or none,
     * and any other code keeps the default cell border; etiqueta and borde need Porc.length
     * entries.
     */
    public PdfPTable Campos(String[] etiqueta,int[] Porc,String[] borde)
    {
        try
        {
            // Must be set before any Registro call; a Registros buffer that is already open keeps
            // its old widths until it is flushed.
            Porcen=Porc;
            int cant=Porc.length;
            Campos=new PdfPTable(cant);
            Campos.setWidths(Porc);
            Campos.setWidthPercentage(100);
            Font f=new Font(Font.HELVETICA,fuente, Font.BOLD);
            for(int i=0;i<cant;i++)
            {
                celda=new PdfPCell(new Phrase(etiqueta[i],f));
                if(AlinearCeldas!=null){ celda.setHorizontalAlignment(AlinearCeldas[i]);}
                else{ celda.setHorizontalAlignment(Alinear);}
                celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
                if(borde[i].toUpperCase().equals("N")){ celda.setBorder(Rectangle.NO_BORDER);}
                if(borde[i].toUpperCase().equals("L")){ celda.setBorder(Rectangle.LEFT);}
                if(borde[i].toUpperCase().equals("R")){ celda.setBorder(Rectangle.RIGHT);}
                if(borde[i].toUpperCase().equals("T")){ celda.setBorder(Rectangle.TOP);}
                if(borde[i].toUpperCase().equals("B")){ celda.setBorder(Rectangle.BOTTOM);} 
                Campos.addCell(celda);
            }//Fin del for
            document.add(Campos);
            return Campos;
        }
        catch(Exception ex)
        {
            err.Grabar("Campos","com.ralretro.util.jbPdf.Campos", ex.toString());
            return null;
        }
    }//Fin de Campos    

    /**
     * Every column at 8 points.
     */
    public PdfPTable Campos(String[] etiqueta,int[] Porc,String[] borde,String[] Estilo)
    {
        int[] tam=new int[Porc.length];
        for(int i=0;i<tam.length;i++){ tam[i]=8;}
        return Campos(etiqueta,Porc,borde,Estilo,tam);
    }//Fin de Campos        

    /**
     * Every column at the single size tama.
     */
    public PdfPTable Campos(String[] etiqueta,int[] Porc,String[] borde,String[] Estilo,int tama)
    {
        int[] tam=new int[Porc.length];
        for(int i=0;i<tam.length;i++){ tam[i]=tama;}
        return Campos(etiqueta,Porc,borde,Estilo,tam);
    }//Fin de Campos    
    
    /**
     * Like the bordered Campos, but each label has its own style (N, B or I) and point size, and
     * the color field, when set, fills the background.
     */
    public PdfPTable Campos(String[] etiqueta,int[] Porc,String[] borde,String[] Estilo,int[] Tamano)
    {
        try
        {
            Porcen=Porc;
            int cant=Porc.length;
            Campos=new PdfPTable(cant);
            Campos.setWidths(Porc);
            Campos.setWidthPercentage(100);
            for(int i=0;i<cant;i++)
            {
                if(Estilo[i].toUpperCase().equals("N")){ celda=new PdfPCell(new Phrase(etiqueta[i],new Font(Font.HELVETICA,Tamano[i], Font.NORMAL)));}
                else if(Estilo[i].toUpperCase().equals("B")){ celda=new PdfPCell(new Phrase(etiqueta[i],new Font(Font.HELVETICA,Tamano[i], Font.BOLD)));}
                else if(Estilo[i].toUpperCase().equals("I")){ celda=new PdfPCell(new Phrase(etiqueta[i],new Font(Font.HELVETICA,Tamano[i], Font.ITALIC)));}
                if(AlinearCeldas!=null){ celda.setHorizontalAlignment(AlinearCeldas[i]);}
                else{ celda.setHorizontalAlignment(Alinear);}
                celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
                if(borde[i].toUpperCase().equals("N")){ celda.setBorder(Rectangle.NO_BORDER);}
                if(borde[i].toUpperCase().equals("L")){ celda.setBorder(Rectangle.LEFT);}
                if(borde[i].toUpperCase().equals("R")){ celda.setBorder(Rectangle.RIGHT);}
                if(borde[i].toUpperCase().equals("T")){ celda.setBorder(Rectangle.TOP);}
                if(borde[i].toUpperCase().equals("B")){ celda.setBorder(Rectangle.BOTTOM);}
                if(color!=null){ celda.setBackgroundColor(color);}
                Campos.addCell(celda);
            }//Fin del for            
            document.add(Campos);
            return Campos;
        }
        catch(Exception ex)
        {
            err.Grabar("Campos","com.ralretro.util.jbPdf.Campos", ex.toString());
            return null;
        }
    }//Fin de Campos
    
    /**
     * One record with no column spanning: position 0 spans one column, and the code N matches no
     * alignment override.
     */
    public PdfPTable Registro(Object[] valor)
    {
        return Registro(valor,0,1,"N");
    }
    
    /**
     * String record with a spanning cell that keeps the per-column alignment.
     */
    public PdfPTable Registro(String[] valor,int pos,int cantidad)
    {
        return Registro(valor,pos,cantidad,"N");
    }    
    
    /**
     * Buffers one record in Registros and moves it to a new page when it would not fit, returning
     * the buffer or null after logging. Each value must be an Image, String or Phrase, and with
     * the cell at index pos spanning cantidad columns the values must fill exactly one row of
     * Porcen.length columns, because an overflow removes just two rows.
     */
    public PdfPTable Registro(Object[] valor,int pos,int cantidad,String alinear)
    {
        try
        {            
            // Local cell, so building records does not touch the shared celda field.
            PdfPCell celda=null;
            if(Registros==null){ Registros=new PdfPTable(Porcen.length); Registros.setWidthPercentage(100); Registros.setWidths(Porcen);}
            // j indexes AlinearCeldas and k indexes BordeCeldas by table column rather than by
            // value, since the spanned cell covers several columns.
            int j=0;int k=0;
            for(int i=0;i<valor.length;i++)
            {
                if(valor[i] instanceof Image){ celda=new PdfPCell((Image)valor[i]);}
                if(valor[i] instanceof String){ celda=new PdfPCell(new Phrase((String)valor[i], Fuente));}
                if(valor[i] instanceof Phrase){ celda=new PdfPCell((Phrase)valor[i]);}
                celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // Only values before pos occupy single columns, so value pos starts at column pos
                // and the value after it sits at column pos+cantidad.
                if(pos==i){ celda.setColspan(cantidad);}
                if(AlinearCeldas!=null)
                {                    
                    celda.setHorizontalAlignment(AlinearCeldas[j]);
                    if(pos==i)
                    {
                        // An alinear code of L, C, R or J overrides the per-column value for the
                        // spanned cell only; other codes keep it.
                        if(alinear.toUpperCase().equals("L")){ celda.setHorizontalAlignment(Element.ALIGN_LEFT);}
                        if(alinear.toUpperCase().equals("C")){ celda.setHorizontalAlignment(Element.ALIGN_CENTER);}
                        if(alinear.toUpperCase().equals("R")){ celda.setHorizontalAlignment(Element.ALIGN_RIGHT);}
                        if(alinear.toUpperCase().equals("J")){ celda.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);}
                        // Example with five columns, pos 1 and cantidad 3: value 0 uses entry 0,
                        // value 1 uses entry 1 and then jumps j to 4, and value 2 uses entry 4.
                        j=i+cantidad;
                    }
                    else{ j++;}
                }
                else{ celda.setHorizontalAlignment(Alinear);}
                // k advances over columns exactly as j does for alignment.
                if(BordeCeldas!=null){ celda.setBorder(BordeCeldas[k]); if(pos==i){ k=i+cantidad;}else{k++;}}
                else{ celda.setBorder(Borde);}
                // An explicit color wins; otherwise, with Guias on, the colour comes from
                // colorFila for this record.
                if(color!=null){ celda.setBackgroundColor(color);}
                else
                {
                    if(Guias)
                    {
                        if(colorFila.equals("B")){ celda.setBackgroundColor(new Color(255,255,255));}
                        else { celda.setBackgroundColor(new Color(239,239,239));}
                    }
                }
                
                Registros.addCell(celda);
            }       
            
            //Fila de prueba para saber si el registro cabe en la página actual
            celda=new PdfPCell(new Phrase("borrar", Fuente));
            celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
            celda.setBorder(Borde);
            celda.setColspan(Porcen.length);
            // The probe adds one full-width text row of height, so a record is moved unless both
            // it and one more line still fit.
            Registros.addCell(celda);
            
            // fitsPage measures the whole buffered table, probe included, against the space left
            // on the current page.
            if(!writer.fitsPage(Registros))
            {
                // The two deletions drop the probe and this record's row, leaving only the rows
                // that fit, which are then added.
                Registros.deleteLastRow();
                Registros.deleteLastRow();
                document.add(Registros);
                document.newPage();
                
                // Kept headers are replayed in order: top header, each Cabecera2 table up to
                // cantCab2, then the column labels; Cabecera2 is an allocated array, so only
                // cantCab2 limits that loop.
                if(Cabecera1!=null){ document.add(Cabecera1);}
                if(Cabecera2!=null)
                {
                    for(int i=0;i<cantCab2;i++){ document.add(Cabecera2[i]);}
                }
                if(Campos!=null){ document.add(Campos);}
                
                // A fresh buffer receives the same record again, with the alignment and border
                // counters reset, so the record starts the new page; it is not probed a second
                // time.
                Registros=new PdfPTable(Porcen.length); Registros.setWidthPercentage(100); Registros.setWidths(Porcen);
                j=0;k=0;
                for(int i=0;i<valor.length;i++)
                {
                    if(valor[i] instanceof Image){ celda=new PdfPCell((Image)valor[i]);}
                    if(valor[i] instanceof String){ celda=new PdfPCell(new Phrase((String)valor[i], Fuente));}
                    if(valor[i] instanceof Phrase){ celda=new PdfPCell((Phrase)valor[i]);}
                    celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    if(pos==i){ celda.setColspan(cantidad);}
                    if(AlinearCeldas!=null)
                    {                    
                        celda.setHorizontalAlignment(AlinearCeldas[j]);
                        if(pos==i)
                        {
                            if(alinear.toUpperCase().equals("L")){ celda.setHorizontalAlignment(Element.ALIGN_LEFT);}
                            if(alinear.toUpperCase().equals("C")){ celda.setHorizontalAlignment(Element.ALIGN_CENTER);}
                            if(alinear.toUpperCase().equals("R")){ celda.setHorizontalAlignment(Element.ALIGN_RIGHT);}
                            if(alinear.toUpperCase().equals("J")){ celda.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);}
                            j=i+cantidad;
                        }
                        else{ j++;}
                    }
                    else{ celda.setHorizontalAlignment(Alinear);}
                    if(BordeCeldas!=null){ celda.setBorder(BordeCeldas[k]); if(pos==i){ k=i+cantidad;}else{k++;}}
                    else{ celda.setBorder(Borde);}                    
                    if(color!=null){ celda.setBackgroundColor(color);}
                    else
                    {
                        if(Guias)
                        {
                            if(colorFila.equals("B")){ celda.setBackgroundColor(new Color(255,255,255));}
                            else { celda.setBackgroundColor(new Color(239,239,239));}
                        }
                    }                    
                    Registros.addCell(celda);
                }
            }
            else
            {
                // Only the probe is removed; the record stays buffered for a later flush.
                Registros.deleteLastRow();
            }
            
            // Flipped once per record, after any move, so a record rebuilt on a new page keeps its
            // stripe.
            if(Guias)
            {
                if(colorFila.equals("B")){ colorFila="G";}
                else { colorFila="B";}
            }
            
            return Registros;            
        }
        catch(Exception ex)
        {            
            err.Grabar("Datos","com.ralretro.util.jbPdf.Registro", ex.toString());
            return null;
        }
    }//Fin de Registro    
    
    /**
     * Adds the pending rows and clears the buffer, so the next Registro or Cabecera3 starts a new
     * table, for example with the widths from a new Campos call; returns false after logging a
     * failure.
     */
    public boolean GrabarRegistros()
    {
        try
        {
            if(Registros!=null){ document.add(Registros); Registros=null;}
            return true;
        }
        catch(Exception ex)
        {            
            err.Grabar("","com.ralretro.util.jbPdf.GrabarRegistros", ex.toString());
            return false;
        }        
    }//Fin de GrabarRegistros
    
    /**
     * Changes only Fuente, the font of String values in Registro, while header and label sizes
     * still follow fuente; style codes are N, B and I, and any other leaves the font as it was.
     */
    public void CambiarFuente(int Tamano,String Estilo)
    {
        try
        {
            if(Estilo.toUpperCase().equals("N")){ Fuente=new Font(Font.HELVETICA,Tamano, Font.NORMAL);}
            if(Estilo.toUpperCase().equals("B")){ Fuente=new Font(Font.HELVETICA,Tamano, Font.BOLD);}
            if(Estilo.toUpperCase().equals("I")){ Fuente=new Font(Font.HELVETICA,Tamano, Font.ITALIC);}
        }
        catch(Exception e)
        {
            System.out.println("No se pudo cambiar Fuente: "+e);
        }
    }//Fin de cambiar Fuente
    
    /**
     * P gives 7 points; G or any other size code gives 8.
     */
    public void CambiarFuente(String Tamano,String Estilo)
    {
        try
        {
            int t=8;
            if(Tamano.equals("P")){t=7;}
            if(Tamano.equals("G")){t=8;} 
            if(Estilo.toUpperCase().equals("N")){ Fuente=new Font(Font.HELVETICA,t, Font.NORMAL);}
            if(Estilo.toUpperCase().equals("B")){ Fuente=new Font(Font.HELVETICA,t, Font.BOLD);}
            if(Estilo.toUpperCase().equals("I")){ Fuente=new Font(Font.HELVETICA,t, Font.ITALIC);}
        }
        catch(Exception e)
        {
            System.out.println("No se pudo cambiar Fuente: "+e);
        }
    }//Fin de cambiar Fuente    
    
    /**
     * Sets the default alignment used by Cabecera2, and by Campos and Registro while AlinearCeldas
     * is null; unknown codes leave it unchanged.
     */
    public void Alinear(String x)
    {
        try
        {
            if(x.toUpperCase().equals("L")){ Alinear=Element.ALIGN_LEFT;}
            if(x.toUpperCase().equals("C")){ Alinear=Element.ALIGN_CENTER;}
            if(x.toUpperCase().equals("R")){ Alinear=Element.ALIGN_RIGHT;}
            if(x.toUpperCase().equals("J")){ Alinear=Element.ALIGN_JUSTIFIED;}
        }
        catch(Exception ex)
        {            
            err.Grabar(arch,"com.ralretro.util.jbPdf.Alinear", ex.toString());
        }
    }//Fin de Alinear
    
    /**
     * Sets per-column alignments, one code per table column; an unknown code leaves 0, which is
     * ALIGN_LEFT, and EliminarAlinear returns to the single default.
     */
    public void Alinear(String[] x)
    {
        try
        {
            int[] justi=new int[x.length];
            for(int i=0;i<x.length;i++)
            {
                if(x[i].toUpperCase().equals("L")){ justi[i]=Element.ALIGN_LEFT;}
                if(x[i].toUpperCase().equals("C")){ justi[i]=Element.ALIGN_CENTER;}
                if(x[i].toUpperCase().equals("R")){ justi[i]=Element.ALIGN_RIGHT;}
                if(x[i].toUpperCase().equals("J")){ justi[i]=Element.ALIGN_JUSTIFIED;}
            }
            AlinearCeldas=justi;
        }
        catch(Exception ex)
        {            
            err.Grabar(arch,"com.ralretro.util.jbPdf.Alinear", ex.toString());
        }        
    }//Fin de Alinear
    
    /**
     * Sets the default border used by Cabecera2, and by Registro while BordeCeldas is null; C maps
     * to Rectangle.UNDEFINED, and unknown codes leave the value unchanged.
     */
    public void Borde(String x)
    {
        try
        {
            if(x.toUpperCase().equals("N")){ Borde= Rectangle.NO_BORDER;}
            if(x.toUpperCase().equals("L")){ Borde= Rectangle.LEFT;}
            if(x.toUpperCase().equals("R")){ Borde= Rectangle.RIGHT;}
            if(x.toUpperCase().equals("T")){ Borde= Rectangle.TOP;}
            if(x.toUpperCase().equals("B")){ Borde= Rectangle.BOTTOM;}            
            if(x.toUpperCase().equals("C")){ Borde= Rectangle.UNDEFINED;}
        }
        catch(Exception e)
        {
            System.out.println("No se pudo colocar Borde: "+e);
        }
    }//Fin de Borde
    
    /**
     * Per-column borders with the same codes; an unknown code leaves 0, which is
     * Rectangle.NO_BORDER.
     */
    public void Borde(String[] x)
    {
        try
        {
            BordeCeldas=new int[x.length];
            for(int i=0;i<x.length;i++)
            {
                if(x[i].toUpperCase().equals("N")){ BordeCeldas[i]= Rectangle.NO_BORDER;}
                if(x[i].toUpperCase().equals("L")){ BordeCeldas[i]= Rectangle.LEFT;}
                if(x[i].toUpperCase().equals("R")){ BordeCeldas[i]= Rectangle.RIGHT;}
                if(x[i].toUpperCase().equals("T")){ BordeCeldas[i]= Rectangle.TOP;}
                if(x[i].toUpperCase().equals("B")){ BordeCeldas[i]= Rectangle.BOTTOM;}            
                if(x[i].toUpperCase().equals("C")){ BordeCeldas[i]= Rectangle.UNDEFINED;}
            }            
        }
        catch(Exception ex)
        {            
            err.Grabar(x.toString(),"com.ralretro.util.jbPdf.Borde", ex.toString());
        }
    }//Fin de Borde  
    
    /**
     * Returns Registro to the single Borde setting.
     */
    public void EliminarBorde()
    {
        BordeCeldas=null;
    }
    
    /**
     * Returns Campos and Registro to the single Alinear setting.
     */
    public void EliminarAlinear()
    {
        AlinearCeldas=null;
    }
    
    /**
     * Background for later styled Campos cells and Registro cells; nothing here resets it, so the
     * public field must be set back to null to stop it.
     */
    public void Color(int r,int g,int b)
    {
        color=new Color(r, g, b);
    }
    
    /**
     * Call before Crear: the writer created there is bound to the document held at that moment,
     * while later adds go to whatever this field holds.
     */
    public void setDocument(Document documento)
    {
        document=documento;
    }
    
    /**
     * Forces a page break: flushes pending rows, starts a page and replays the kept headers, as
     * Registro does on overflow.
     */
    public void Nueva_Pagina()
    {
        try
        {
            if(Registros!=null){ document.add(Registros); Registros=null;}
            document.newPage();
            if(Cabecera1!=null){ document.add(Cabecera1);}
            if(Cabecera2!=null)
            {
                for(int i=0;i<cantCab2;i++){ document.add(Cabecera2[i]);}
            }
            if(Campos!=null){ document.add(Campos);}
        }
        catch(Exception ex)
        {
            err.Grabar("","com.ralretro.util.jbPdf.Nueva_Pagina", ex.toString());
        }        
    }//Fin de Nueva_Pagina
}//Fin de jbPdf
