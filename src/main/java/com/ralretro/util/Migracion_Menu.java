/*
 * Copies one application's menu from the database opened as _conv into the one opened as _con,
 * keyed by a four-character mnemonic and a company code read from the console. The constructor
 * reads both values and opens both connections. migra_menu then uses existe_apl to check that the
 * application exists on both sides, which also loads the numeric application code every inserted
 * row needs. The root option is inserted first and its descendants after it, all in one
 * transaction on _con, and both connections are closed at the end of migra_menu.
 */
package com.ralretro.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Migracion_Menu {

    /**
     * Target connection: existe_apl reads sgapl001m here, and every delete and insert of the
     * migration goes through it.
     */
    private Connection _con;
    /**
     * Source connection, used only to read sgapl001t and sgapl002t.
     */
    private Connection _conv;
    /**
     * Four characters, upper-cased; matched against coapl in the source and against the first four
     * characters of codmo when deleting.
     */
    private String nemotecnico;
    private String codem;
    private String stminsert;
    /**
     * Loaded by existe_apl from codap and written into every inserted row, so it stays 0 unless
     * that lookup found a row.
     */
    private int codigo_app;
    Statement stm = null;
    Statement stm2 = null;
    ResultSet tb = null;
    ResultSet tb2 = null;
    ResultSet tb3 = null;
    private String tSqln;
    private String tSqln2;

    public String getCodem() {
        return codem;
    }

    public void setCodem(String codem) {
        this.codem = codem;
    }

    public String getNemotecnico() {
        return nemotecnico;
    }

    public void setNemotecnico(String nemotecnico) {
        this.nemotecnico = nemotecnico;
    }

    /**
     * Asks again until the mnemonic line has exactly four characters, checked before upper-casing,
     * and until the company code is not empty. For example, abcd is accepted and stored as ABCD.
     * Both connections are opened only after that.
     */
    public void solicita_datos() throws SQLException {
        BufferedReader tecla = new BufferedReader(new InputStreamReader(System.in));
        do {
            System.out.println("Introduzca el Nemotecnico de la aplicacion");
            try {
                nemotecnico = tecla.readLine();
            } catch (IOException ex) {
                Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, ex);
            }
        } while (nemotecnico.equals("") || nemotecnico.length() != 4);
        nemotecnico = nemotecnico.toUpperCase();
        do {
            System.out.println("Introduzca el Codigo de la Empresa");
            try {
                codem = tecla.readLine();
            } catch (IOException ex) {
                Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, ex);
            }
        } while (codem.equals(""));
        // The target opens first; if it fails, the source connection is never attempted.
        conexion();
        conexion2();
    }

    public Migracion_Menu() throws SQLException {
        solicita_datos();
    }

    /**
     * True only when the mnemonic and company code match a sgapl001m row on the target and the
     * mnemonic matches a sgapl001t row on the source. A logged query error also leads to false,
     * with the message printed.
     */
    public boolean existe_apl() {
        boolean b1 = false, b2 = false;
        PreparedStatement pstm = null, pstm2 = null;
        tSqln = "SELECT  * FROM sgapl001m a where a.nemap=? and codem=?";
        tSqln2 = "SELECT  * FROM sgapl001t a where a.coapl=?";
        try {
            pstm = _con.prepareStatement(tSqln);
            pstm2 = _conv.prepareStatement(tSqln2);
            stm = pstm;
            stm2 = pstm2;
        } catch (SQLException ex) {
            Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            pstm.setString(1, this.nemotecnico);
            pstm.setString(2, this.codem);
            tb = pstm.executeQuery();
            if (tb.next()) {
                b1 = true;
                codigo_app = Integer.parseInt(tb.getString("codap"));//Se obtiene el codigo de la aplicacion.
            }
            pstm2.setString(1, this.nemotecnico);
            tb2 = pstm2.executeQuery();
            if (tb2.next()) {
                b2 = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (b1 && b2) {
            return true;
        } else {
            System.err.println("Las Aplicaciones No existen");
            return false;
        }
    }

    /**
     * Any SQLException during the deletes or inserts is logged and rolls the whole transaction
     * back; when existe_apl returns false nothing is written.
     */
    public void migra_menu() {
        if (existe_apl()) {
            String elimina1 = "delete from sgmod003a where substr(codmo,1,4)=?";
            String elimina2 = "delete from sgmod001m where substr(codmo,1,4)=?";
            String elimina3 = "delete from sgmod004a where substr(codmo,1,4)=?";
            // The root option's padre is the mnemonic followed by four @ signs, so for ABCD the
            // key is ABCD@@@@; only the first matching row is copied.
            tSqln2 = "SELECT * FROM sgapl002t where coapl=? and padre=?";
            try {
                // The deletes run before any insert, so a repeated run replaces the earlier rows
                // instead of adding to them. Deletes and inserts are committed together.
                _con.setAutoCommit(false);
                for (String elimina : new String[]{elimina1, elimina2, elimina3}) {
                    PreparedStatement pelimina = _con.prepareStatement(elimina);
                    pelimina.setString(1, this.nemotecnico);
                    pelimina.executeUpdate();
                    pelimina.close();
                }
                PreparedStatement pstm2 = _conv.prepareStatement(tSqln2);
                stm2 = pstm2;
                pstm2.setString(1, this.nemotecnico);
                pstm2.setString(2, this.nemotecnico + "@@@@");
                tb2 = pstm2.executeQuery();
                if (tb2.next()) {
                    String vismo;
                    // At the root only a visib of t maps to V; any other value, 1 included, gives
                    // I.
                    if (tb2.getString("visib").equals("t")) {
                        vismo = "V";
                    } else {
                        vismo = "I";
                    }

                    inserta_opcion(tb2, tb2.getString("opcio").trim(), vismo);
                    agrega_hijos(tb2.getString("clave"));
                }
                _con.commit();
            } catch (SQLException ex) {
                Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, ex);
                try {
                    _con.rollback();
                } catch (SQLException ex2) {
                    Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, ex2);
                }
            }
        }
        try {
            _con.close();
            _conv.close();
        } catch (SQLException ex) {
            Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the current row of rs to sgmod001m: clave, padre, texto and tlink become codmo,
     * padmo, texmo and tlimo, with texto and tlink trimmed, while tipo and orden pass through as
     * the driver's objects. opcio gets six zeros appended, so 12 becomes 12000000. The statement
     * is closed in finally even when the insert fails.
     */
    private void inserta_opcion(ResultSet rs, String opcio, String vismo) throws SQLException {
        stminsert = "Insert Into sgmod001m(codem, codmo, codap, padmo, texmo, tlimo, opcmo, vismo, tipmo, ordmo, cusuc, cusua) "
                + "values(?,?,?,?,?,?,?,?,?,?,'fsadministrador','fsadministrador')";
        PreparedStatement ps = _con.prepareStatement(stminsert);
        try {
            ps.setString(1, this.codem);
            ps.setString(2, rs.getString("clave"));
            ps.setInt(3, this.codigo_app);
            ps.setString(4, rs.getString("padre"));
            ps.setString(5, rs.getString("texto").trim());
            ps.setString(6, rs.getString("tlink").trim());
            ps.setString(7, opcio + "000000");
            ps.setString(8, vismo);
            ps.setObject(9, rs.getObject("tipo"));
            ps.setObject(10, rs.getObject("orden"));
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    // Inserta de forma recursiva las opciones hijas de codmo con tipo menor a 4.
    public String agrega_hijos(String codmo) throws SQLException {
        // Works depth-first: each accepted child is inserted and its subtree finished before the
        // next sibling. A child with tipo 4 or above is skipped together with its descendants,
        // since recursion starts only from inserted rows. Here a visib of t or 1 counts as
        // visible. An SQLException is logged and rethrown so migra_menu rolls back; a normal
        // return gives an empty string.
        ResultSet tbhijos = null;
        PreparedStatement stm2x = null;
        String consulta = "select * from sgapl002t where padre=? and coapl=?";
        try {
            stm2x = _conv.prepareStatement(consulta);
            stm2x.setString(1, codmo);
            stm2x.setString(2, this.nemotecnico);
            tbhijos = stm2x.executeQuery();

            while (tbhijos.next()) {
                if (Integer.parseInt(tbhijos.getString("tipo")) < 4) {
                    String vismo;
                    if (tbhijos.getString("visib").equals("t") || tbhijos.getString("visib").equals("1")) {
                        vismo = "V";
                    } else {
                        vismo = "I";
                    }

                    inserta_opcion(tbhijos, tbhijos.getString("opcio").trim(), vismo);

                    agrega_hijos(tbhijos.getString("clave"));
                }
            }
            stm2x.close();
            tbhijos.close();
        } catch (SQLException ex) {
            Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        stm2x = null;
        tbhijos = null;
        return "";
    }

    /**
     * Driver and connection errors are logged; a failed connection is also thrown to the caller.
     */
    public void conexion() throws SQLException {
        try {
            // A missing driver class is only logged; the connection attempt below still runs.
            Class.forName("com.informix.jdbc.IfxDriver");
        } catch (ClassNotFoundException e) {
            Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, e);
        }
        try {
            // Host, user and password come from the fenix.servidor, fenix.usuario and fenix.clave
            // system properties, with built-in defaults when unset; port 1526 and the fenix_seg
            // database are fixed.
            String url = "jdbc:informix-sqli://" + System.getProperty("fenix.servidor", "192.168.111.58") + ":1526/" + "fenix_seg" + ":informixserver=fenix_prue;";
            _con = DriverManager.getConnection(url, System.getProperty("fenix.usuario", "seguridad"), System.getProperty("fenix.clave", "<password>"));
        } catch (SQLException e) {
            Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, e);
            throw e;
        }
    }

    /**
     * Same steps as conexion, but opens the fenixp_seg database into _conv, the source of the menu
     * rows.
     */
    public void conexion2() throws SQLException {
        try {
            Class.forName("com.informix.jdbc.IfxDriver");
        } catch (ClassNotFoundException e) {
            Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, e);
        }
        try {
            String url = "jdbc:informix-sqli://" + System.getProperty("fenix.servidor", "192.168.111.58") + ":1526/" + "fenixp_seg" + ":informixserver=fenix_prue;";
            _conv = DriverManager.getConnection(url, System.getProperty("fenix.usuario", "seguridad"), System.getProperty("fenix.clave", "<password>"));
        } catch (SQLException e) {
            Logger.getLogger(Migracion_Menu.class.getName()).log(Level.SEVERE, null, e);
            throw e;
        }
    }
}
