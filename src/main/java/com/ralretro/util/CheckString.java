package com.ralretro.util;

/**
 * Reglas de contenido de una contrasena (parametros PSMAY, PSNUM, PSLPA, PSCMA y PSCOR).
 */
public class CheckString {

    // tipo 0 cuenta letras mayusculas, tipo 1 cuenta digitos; true con al menos minimo
    public static boolean examinarRegla(String clave, int minimo, int tipo) {
        int cuenta = 0;
        for (int i = 0; i < clave.length(); i++) {
            char c = clave.charAt(i);
            if ((tipo == 0 && Character.isUpperCase(c)) || (tipo == 1 && Character.isDigit(c))) {
                cuenta++;
            }
        }
        return cuenta >= minimo;
    }

    // true cuando la clave coincide con alguna palabra de la lista separada por comas
    public static boolean examinarArray(String lista, String clave, boolean mayusculas, boolean contenida) {
        if (lista == null || lista.trim().equals("")) {
            return false;
        }
        String texto = mayusculas ? clave : clave.toLowerCase();
        for (String palabra : lista.split(",")) {
            palabra = mayusculas ? palabra.trim() : palabra.trim().toLowerCase();
            if (palabra.equals("")) {
                continue;
            }
            if (contenida ? texto.contains(palabra) : texto.equals(palabra)) {
                return true;
            }
        }
        return false;
    }

}
