/*
 * Provides date and text helpers. Dates are parsed and formatted with a SimpleDateFormat built
 * from the caller's pattern. Most methods catch failures, pass the message to err.Grabar with a
 * method name and return a fallback such as "", null, "1" or 0. The remaining methods rebuild
 * strings or read the current date.
 */
package com.ralretro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class jbVarios extends FormatosDatos {

    /**
     * Receives the text of each caught exception together with a qualified method name.
     */
    ArchivoErrores err = new ArchivoErrores();

    public jbVarios() {
    }

    /**
     * Parses desde, adds cant days (a negative value subtracts) and formats the result with the
     * same pattern, so months and years roll over. Example: "28/02/2024", 1, "dd/MM/yyyy" gives
     * "29/02/2024". A parse failure returns "". SimpleDateFormat parses leniently by default, so
     * "32/01/2024" is read as 1 February.
     */
    public String SumarFecha(String desde, int cant, String formato) {
        GregorianCalendar gc = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat(formato);
        String hasta = "";
        try {
            Date fi = df.parse(desde);
            gc.setTime(fi);
            gc.add(Calendar.DATE, cant);
            fi = gc.getTime();
            hasta = df.format(fi);
        } catch (Exception ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.SumarFecha", ex.toString());
        }
        return hasta;
    }

    /**
     * Adds whole years. A 29 February that lands in a common year is pinned to the 28th, so
     * "29/02/2024" plus 1 gives "28/02/2025". Returns "" if desde does not parse.
     */
    public String SumarAño(String desde, int cant, String formato) {
        GregorianCalendar gc = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat(formato);
        String hasta = "";
        try {
            Date fi = df.parse(desde);
            gc.setTime(fi);
            gc.add(Calendar.YEAR, cant);
            fi = gc.getTime();
            hasta = df.format(fi);
        } catch (Exception ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.SumarFecha", ex.toString());
        }
        return hasta;
    }

    /**
     * Returns February's last day as text. Example: 2000 gives "29" and 1900 gives "28".
     */
    public String Bisiesto(int ano) {
        try {
            String Dia = "28";
            GregorianCalendar bi = new GregorianCalendar(ano, Calendar.FEBRUARY, 1);
            // GregorianCalendar applies the Julian rule to years before its default 1582 cutover,
            // so 1500 also gives "29".
            if (bi.isLeapYear(bi.get(Calendar.YEAR))) {
                Dia = "29";
            }
            return Dia;
        } catch (Exception ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.Bisiesto", ex.toString());
            // null is returned only if the calendar throws.
            return null;
        }
    }

    public String Hoy() {
        String hoy = "";
        try {
            Calendar fecha = Calendar.getInstance();
            // Calendar months are zero-based, hence the +1. There is no zero padding, so 5 March
            // 2024 gives "5/3/2024".
            int mes = fecha.get(Calendar.MONTH) + 1;
            hoy = fecha.get(Calendar.DATE) + "/" + Integer.toString(mes) + "/" + fecha.get(Calendar.YEAR);
        } catch (Exception ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.Hoy", ex.toString());
        }
        return hoy;
    }

    /**
     * Nothing is caught here, so an invalid pattern throws IllegalArgumentException to the caller
     * instead of being logged.
     */
    public String Hoy(String formato) {
        Date fechaActual = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        String fechaFormat = sdf.format(fechaActual);
        return fechaFormat;
    }

    public String fechaToString(Date fecha, String formato) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(formato);
            return df.format(fecha);
        } catch (Exception ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.fechaToString", ex.toString());
            return null;
        }
    }

    /**
     * The string is parsed twice and the second result is returned. Only ParseException is caught,
     * so an invalid pattern still throws.
     */
    public Date stringToFecha(String fecha, String formato) {
        SimpleDateFormat df = new SimpleDateFormat(formato);
        try {
            Date date = df.parse(fecha);
            System.out.println(date);
            return df.parse(fecha);
        } catch (ParseException ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.stringToFecha", ex.toString());
            return null;
        }
    }

    /**
     * Returns "0" when the dates are equal, "2" when f2 is later and "1" when f1 is later. "1"
     * also comes back when parsing fails. Example: "01/01/2024" and "02/01/2024" in "dd/MM/yyyy"
     * give "2".
     */
    public String fechaMayor(String f1, String f2, String formato) {
        SimpleDateFormat df = new SimpleDateFormat(formato);
        String _ret = "1";
        Date fec1, fec2;
        try {
            fec1 = df.parse(f1);
            fec2 = df.parse(f2);
            if (fec1.equals(fec2)) {
                _ret = "0";
            } else {
                if (fec2.after(fec1)) {
                    _ret = "2";
                } else {
                    _ret = "1";
                }
            }
        } catch (Exception ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.fechaMayor", ex.toString());
        }
        return _ret;
    }

    /**
     * Returns f1 minus f2 in whole days, positive when f1 is later and truncated toward zero, or 0
     * if either parse fails. Example: "10/03/2024" and "01/03/2024" give 9.
     */
    public int FechaDif(String f1, String f2, String formato) {
        SimpleDateFormat df = new SimpleDateFormat(formato);
        long _ret = 0;
        Date fec1, fec2;
        try {
            fec1 = df.parse(f1);
            fec2 = df.parse(f2);
            // With each date's zone offset added, a 23- or 25-hour day (daylight saving) counts as one.
            _ret = (fec1.getTime() + df.getTimeZone().getOffset(fec1.getTime()) - fec2.getTime() - df.getTimeZone().getOffset(fec2.getTime())) / (1000 * 60 * 60 * 24);
        } catch (Exception ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.fechaMayor", ex.toString());
        }
        return new Integer("" + _ret);
    }

    /**
     * Replaces every literal occurrence of buscar (not a regular expression) and resumes searching
     * after the inserted text, so a replacement that contains buscar is not rescanned. Example:
     * "aaa", "a", "aa" gives "aaaaaa", with desde becoming 2, then 4, then 6.
     */
    public String replace(String cadena, String buscar, String reemplazar) {
        String aux = cadena;
        try {
            int p = 0;
            // posicion desde la que se sigue buscando, despues del ultimo reemplazo
            int desde = 0;
            String prefijo = "", postfijo = "", token = "";
            boolean sigo = true;
            while (sigo) {
                prefijo = "";
                postfijo = "";
                token = "";
                p = aux.indexOf(buscar, desde);
                if (p == -1) {
                    sigo = false;
                } else {
                    if (p > 0) {
                        prefijo = aux.substring(0, p);
                    }
                    // postfijo stays empty when the match ends the string.
                    if ((p + buscar.length()) < aux.length()) {
                        postfijo = aux.substring(p + buscar.length(), aux.length());
                    }
                    aux = prefijo + reemplazar + postfijo;
                    desde = prefijo.length() + reemplazar.length();
                }
            }
        } catch (Exception ex) {
            err.Grabar("", "com.ralretro.util.jbVarios.replace", ex.toString());
        }
        return aux;
    }

    /**
     * Integer division and remainder split the minutes into hours and minutes. Each part is padded
     * to two digits, but hours are not capped at 24. Examples: 125 gives "02:05" and 1500 gives
     * "25:00".
     */
    public String minutosToHoras(int canmin) {
        String retorna = "";
        int horas = canmin / 60;
        int minutos = canmin % 60;
        if (horas < 10) {
            retorna = "0" + horas;
        } else {
            retorna = "" + horas;
        }
        if (minutos < 10) {
            retorna += ":0" + minutos;
        } else {
            retorna += ":" + minutos;
        }
        return retorna;
    }
}
