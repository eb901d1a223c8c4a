/*
 * Converts numbers between display text with thousands and decimal separators and dot-decimal
 * text, formats dates, and extracts day, month or year from a date string by a pattern. The
 * methods are independent; their only shared state is an ArchivoErrores instance that records
 * caught exceptions before a fallback value is returned.
 */
package com.ralretro.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatosDatos {   
    
    ArchivoErrores err = new ArchivoErrores();
    
    /**
     * Drops each character equal to sep_mil and turns sep_dec into a dot, comparing one character
     * at a time, so separators only match as single characters; "1.234,5" with "." and "," gives
     * "1234.5", and null gives "0".
     */
    public String NumeroBaseDatos(String numstr,String sep_mil,String sep_dec){
        String valor = "";
        try{
            if (numstr == null) return "0";
            for (int i = 0; i<numstr.length(); i++){             
                if (! numstr.substring(i,i+1).equals(sep_mil)){                    
                    if (numstr.substring(i,i+1).equals(sep_dec)) valor+= ".";
                    else valor+= numstr.substring(i,i+1);                   
                }
            }            
        }
        catch (Exception ex) {            
            err.Grabar("","com.ralretro.util.FormatosDatos.NumeroBaseDatos",ex.toString());
            return "0";
         }  
         return valor;
    }
    
                                            
    public String FormatearNumero(String Numero,String SepMil,String SepDec) {          
        try{
            // The input is taken to use a dot as decimal point; switching it to SepDec first lets
            // the loop find the fraction boundary.
            Numero = Numero.replace('.', SepDec.charAt(0));
            String valor = ""; int mil = 0; String neg="";
            // Digits right of SepDec are the fraction and get no SepMil; without SepDec all are integer.
            boolean entero = Numero.indexOf(SepDec) < 0;
            if (Numero.substring(0,1).equals("-")) { Numero = Numero.substring(1,Numero.length()); neg = "-";}
            // Walks right to left counting integer digits in mil and puts SepMil before every
            // third one, except at index 0, which avoids a leading separator. With SepMil "." and
            // SepDec ",", "1234567.89" becomes "1234567,89" and then "1.234.567,89".
            for(int i = Numero.length()-1; i>=0; i--){
                if (Numero.substring(i,i+1).equals(SepDec)){
                    mil=0; entero=true;
                    valor = Numero.substring(i,i+1) + valor;                
                } else { 
                    valor = Numero.substring(i,i+1) + valor; 
                    if (entero && mil == 2 && i > 0){
                        valor = SepMil + valor;
                        mil=0;
                    } else mil++;                    
                }
            }    
            return neg + valor;
        }
        catch (Exception ex) {
            err.Grabar(Numero,"com.ralretro.util.FormatosDatos.FormatearNumero",ex.toString());
            return null;
        }          
     }
     
     public String NumeroSistema(String numstr,String sep_dec){
         return numstr.replace('.', sep_dec.charAt(0));    
     }
    
    /*--- formatear fecha ---*/
    public String formatearFecha(Date fecha, String formato) {
      SimpleDateFormat sdf = new SimpleDateFormat(formato);
      String Sfecha = sdf.format(fecha);
      return(Sfecha);     
    }                        

    
     public int datoFecha(String valor,String formato,String ret) {
        int ini_ano=0;
        int lon_ano=0;
        int ini_mes=0;
        int lon_mes=0;
        int ini_dia=0;
        int lon_dia=0;
        String lit_fec="";
        int pos_fe1=0;
        int pos_fe2=0;
        int _val=0;      
        int a = 0;int m = 0;int d = 0;	
        try{
            /* restornar valores de fecha */	
            for (int i = 0; i < formato.length(); i++) {			
                if (formato.substring(i, i+1).equals("m")){
                    if (lon_mes == 0) ini_mes = i;
                    lon_mes++;
                } else if( formato.substring(i, i+1).equals("d") ){
                    if (lon_dia == 0) ini_dia = i;
                    lon_dia++;  	
                } else if( formato.substring(i, i+1).equals("y") ){
                    if (lon_ano == 0) ini_ano = i;
                    lon_ano++;
                } else {
                    if (lit_fec == "") lit_fec = formato.substring(i, i+1);
                    if (pos_fe1 == 0) { pos_fe1 = i;} else {pos_fe2 = i;}
                }
            }						
            // If either position lacks the separator, nothing is parsed and 0 is returned; a ret
            // other than "d", "m" or "y" also gives 0.
            if (valor.substring(pos_fe1, pos_fe1+1).equals(lit_fec) && valor.substring(pos_fe2, pos_fe2+1).equals(lit_fec)) {	
                    a = Integer.parseInt(valor.substring(ini_ano, ini_ano + lon_ano));
                    m = Integer.parseInt(valor.substring(ini_mes, ini_mes + lon_mes));
                    d = Integer.parseInt(valor.substring(ini_dia, ini_dia + lon_dia));					        					
            }    					
            if (ret.equals("d")) {
              _val = d;
            }else if (ret.equals("m")){
              _val = m;
            }else if (ret.equals("y")){
              _val = a;
            }
            return(_val); 
       }catch(Exception ex){
            System.out.println("[com.ralretro.util.FormatosDatos.datoFecha] "+ex.toString());
            err.Grabar("","com.ralretro.util.FormatosDatos.datoFecha",ex.toString());
       }     
       return _val;
    }
    
    
    
}
