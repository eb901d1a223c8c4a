/*
 * Builds SELECT statements from caller-supplied fields, tables, condition, grouping and ordering,
 * adds row filters looked up per login and application code, and prepares the result on a JDBC
 * connection. The application code in apl must be set first, through setApl or
 * establece_aplicacion, because both sentencia overloads pass it to the builders. A build stores
 * the SQL text in sqlQuery and prepares it into _stm; addParam then binds values and ejecutar runs
 * it. union joins the stored text of two Select objects into stmu, which ejecutar_Union runs.
 * Every build, ejecutarSelect and ejecutarIntoTemp closes the previous _stm first, and close
 * releases both statements.
 */
package com.ralretro.sql;

import com.ralretro.util.SqlUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Select {

    /**
     * Only read and written through getTabla and setTabla; the builders do not use it.
     */
    private String tabla[];
    /**
     * Set by Ordena_Tablas to the table-list layout it detected (1 to 4) and used by its switch to
     * decide how to read each entry.
     */
    private int Tipo;
    /**
     * Shared by every query in this class; conexion replaces it, but util keeps the connection
     * given to the constructor.
     */
    private Connection _con = null;
    private String sqlQuery;
    /**
     * Text of the last built SELECT, before it is copied into sqlQuery and prepared.
     */
    private StringBuffer _tSql;
    /**
     * Reused for the permission lookups run while building; overwritten on each lookup.
     */
    private StringBuffer _clSql;
    /**
     * Set by each build and used only as the prefix of console error messages.
     */
    private String _login = null;
    /**
     * Statement produced by the last build or ejecutarSelect; addParam binds on it and ejecutar
     * runs it, so those calls need a prior build.
     */
    public PreparedStatement _stm;
    /**
     * Statement for the UNION built by union and run by ejecutar_Union; released only by close or
     * the next union.
     */
    public PreparedStatement stmu;
    public String foreign_key;
    private int apl;
    SqlUtil util;

    public String[] getTabla() {
        return tabla;
    }

    public void setTabla(String[] tabla) {
        this.tabla = tabla;
    }

    public PreparedStatement get_stm() {
        return _stm;
    }

    public void set_stm(PreparedStatement stm) {
        this._stm = stm;
    }

    public int getApl() {
        return apl;
    }

    public void setApl(int apl) {
        this.apl = apl;
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

    public void setSqlQuery(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String escaparLiteral(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Looks up codap for the given nemap and stores it as an int in apl; if no row matches, apl
     * keeps its previous value. Single quotes in nemap are doubled before they go into the
     * literal.
     */
    public void establece_aplicacion(String nemap) throws Exception {
        ResultSet tb = null;
        try {
            Statement stm = _con.createStatement();
            StringBuffer sql = new StringBuffer("select codap from sgapl001m where nemap='").append(escaparLiteral(nemap)).append("'");
            tb = stm.executeQuery(sql.toString());
            if (tb.next()) {
                // codap is read as text and parsed, so a value that is not a plain integer fails
                // here.
                apl = Integer.parseInt(tb.getString("codap"));
            }
            tb.close();
            stm.close();
        } catch (SQLException ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.establece_aplicacion] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [establece_aplicacion]:" + ex.getMessage());
        }

    }

    /**
     * The helper is built on the same connection so its lookups and this class's statements share
     * one session.
     */
    public Select(Connection con) {
        this._con = con;
        this.util = new SqlUtil(con);
    }

    /**
     * Runs a raw SQL text with no parameters or permission filters. The returned ResultSet belongs
     * to _stm, so the next build, ejecutarSelect or close call closes it.
     */
    public ResultSet ejecutarSelect(String sql) throws Exception {
        ResultSet tb = null;
        try {

            if (_stm != null) {
                _stm.close();
                _stm = null;
            }
            _stm = _con.prepareStatement(sql);
            tb = _stm.executeQuery();
            return tb;
        } catch (Exception ex) {
            System.out.println("[" + _login + "][Select.ejecutarSelect] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [ejecutarSelect]:" + ex.getMessage());
        }
    }

    /**
     * Builds with the application code already held in apl; call setApl or establece_aplicacion
     * before this.
     */
    public void sentencia(String login, String campos, String tablas, String condicion, String grupo, String orden) throws Exception {
        armar_select_aplicacion(login, campos, tablas, condicion, grupo, orden, this.apl);
    }

    /**
     * Same as the other overload but also applies the filters registered for the module codmo.
     */
    public void sentencia(String login, String campos, String tablas, String condicion, String grupo, String orden, String codmo) throws Exception {
        armar_select_aplicacion_modulo(login, campos, tablas, condicion, grupo, orden, this.apl, codmo);
    }

    /**
     * Builds the SELECT in stages: parse the table list, build the FROM part, add the caller's
     * condition and the login's per-table restrictions, add GROUP BY and ORDER BY, swap table
     * names for aliases, then prepare. Nothing is run here; the prepared statement waits in _stm
     * for addParam and ejecutar.
     */
    public void armar_select_aplicacion(String login, String campos, String tablas, String condicion, String grupo, String orden, int apl) throws Exception {
        String lstablas = "";
        // convertir lo referente a los join
        String Sentencia_Tablas = "";
        String Sentencia_Precondicion = "";
        ResultSet tb = null;
        Statement stm = null;
        this._login = login;
        try {
            stm = _con.createStatement();
            String pTablas[][] = Ordena_Tablas(tablas.trim());
            for (int i = 0; i < pTablas.length; i++) {
                // Builds a quoted, comma-separated list of the table names, e.g. rows clientes and
                // pedidos give 'clientes','pedidos', used later in the IN filter.
                if (i + 1 != pTablas.length) {
                    lstablas = lstablas + "'" + escaparLiteral(pTablas[i][1]) + "',";
                } else {
                    lstablas = lstablas + "'" + escaparLiteral(pTablas[i][1]) + "'";
                }
            }

            // An OUTER entry switches to the helper's natural join, which also returns join
            // conditions to add after the WHERE; otherwise the helper builds the join from the
            // caller's condition.
            if (this.verifica_outer(pTablas)) {
                Sentencia_Tablas = util.join_natural(pTablas);
                Sentencia_Precondicion = util.add_condiciones_natural(pTablas);
            } else {
                Sentencia_Tablas = util.join(pTablas, condicion);
                // When the helper sets this flag, the caller's table text is used unchanged as the
                // FROM list.
                if (this.util.saltar_join) {
                    Sentencia_Tablas = tablas;
                }
            }

            // Adds, as comma-separated name and alias, any table the join text lacks; the test is
            // a plain substring match on the name.
            for (int i = 0; i < pTablas.length; i++) {
                if (!Sentencia_Tablas.contains(pTablas[i][1])) {
                    Sentencia_Tablas = Sentencia_Tablas.concat(Sentencia_Tablas.equals("") ? "" : ",").concat(pTablas[i][1] + " " + pTablas[i][2]);
                }
            }

            // A single table always becomes just its name and alias (alias may be empty), whatever
            // the join step produced.
            if (pTablas.length == 1) {
                Sentencia_Tablas = pTablas[0][1] + " " + pTablas[0][2];
            }

            StringBuffer _cond = new StringBuffer();
            if (!condicion.equals("")) {
                _cond.append(" WHERE ").append(condicion).append(" ");
            }

            _clSql = new StringBuffer("select p.perap from sgmod002a p,sgper002m b, sgusu002a c, sgusu001m u, sgapl001m a");
            _clSql.append(" Where u.logus='").append(escaparLiteral(_login)).append("' and u.ideus=c.ideus and c.idabd=b.idabd and a.codap=c.codap");
            _clSql.append(" and p.codap=a.codap and p.idabd=b.idabd and a.codap=").append(apl);
            // Table names are uppercased so they compare with UPPER(notap) regardless of case.
            _clSql.append(" And perap is not null and trim(perap)<>'' and UPPER(notap) in( ").append(lstablas.toUpperCase()).append(")");
            tb = stm.executeQuery(_clSql.toString());

            //Se recorren las restricciones por usuario y por aplicacin
            while (tb.next()) {
                if (_cond.toString().equals("")) {
                    _cond.append(" WHERE ").append(tb.getString("perap").trim());
                } else {
                    _cond.append(" AND ").append(tb.getString("perap").trim());
                }
            }

            condicion = _cond.toString();

            boolean ban = false;

            _clSql = new StringBuffer("select * from sgper002m b, sgusu002a c, sgusu001m u, sgapl001m a");
            _clSql.append(" Where u.logus='").append(escaparLiteral(_login)).append("' and u.ideus=c.ideus and c.idabd=b.idabd and a.codap=c.codap and a.codap=").append(apl);
            tb = stm.executeQuery(_clSql.toString());
            while (tb.next()) {
                ban = true;
            }

            // Keywords are added only to non-blank inputs, so empty grouping or ordering adds
            // nothing to the statement.
            if (!grupo.trim().equals("")) {
                grupo = new StringBuffer(" GROUP BY ").append(grupo).toString();
            }
            if (!orden.trim().equals("")) {
                orden = new StringBuffer(" ORDER BY ").append(orden).toString();
            }
            // Alias replacement runs after the restrictions are merged so they are rewritten too.
            campos = util.Reemplazar_Tablas_Alias(pTablas, campos);
            condicion = util.Reemplazar_Tablas_Alias(pTablas, condicion);
            grupo = util.Reemplazar_Tablas_Alias(pTablas, grupo);
            orden = util.Reemplazar_Tablas_Alias(pTablas, orden);
            _tSql = new StringBuffer("SELECT ").append(campos).append(" FROM ").append(Sentencia_Tablas).append(condicion);

            // Natural-join conditions are joined with And when a WHERE already exists, otherwise
            // they open a new WHERE.
            if (Sentencia_Precondicion.compareTo("") != 0 && condicion.compareTo("") != 0) {
                _tSql.append(" And").append(Sentencia_Precondicion);
            }
            if (Sentencia_Precondicion.compareTo("") != 0 && condicion.compareTo("") == 0) {
                _tSql.append(" Where ").append(Sentencia_Precondicion);
            }
            _tSql.append(grupo).append(orden);

            // The old statement is closed before it is replaced, which also closes any ResultSet
            // still open on it.
            if (_stm != null) {
                _stm.close();
                _stm = null;
            }
            this.setSqlQuery(_tSql.toString());
            System.out.println("-------------------- [" + login + "] --------------------");
            System.out.println(_tSql.toString());
            System.out.println("");
            _stm = _con.prepareStatement(_tSql.toString());
            tb.close();
            stm.close();
        } catch (Exception ex) {
            Logger.getLogger(Select.class.getName()).log(Level.SEVERE, null, ex);
            if (stm != null) {
                stm.close();
            }
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [armar_select_aplicacion]:" + ex.getMessage());
        }

    }

    /**
     * Turns the text "name alias, OUTER name alias, ..." into one three-slot row per comma piece:
     * prefix (upper case), table name (lower case, except in layout 1) and alias. Words must be
     * separated by exactly one space, since split(" ") turns a double space into an empty word.
     */
    public String[][] Ordena_Tablas(String Tabs) throws Exception {
        int j;
        int tipo = 0;
        Tabs = Tabs.trim();
        String Valores[] = Tabs.split(",");
        String[][] TablaF = new String[Valores.length][];

        // First pass picks the layout: the largest word count among pieces, or 4 once a two-word
        // piece starting with OUTER is seen; a later longer piece still raises it.
        for (j = 0; j < Valores.length; j++) {
            String[] Campos = Valores[j].trim().split(" ");
            if (Campos.length > tipo) {
                tipo = Campos.length;
            }
            if (Campos[0].toUpperCase().compareTo("OUTER") == 0 && Campos.length == 2) {
                tipo = 4;
            }
        }

        this.Tipo = tipo;

        // Second pass fills each row by the chosen layout, e.g. "a x, OUTER b" gives layout 4 and
        // rows ["", "a", "x"] and ["OUTER", "b", ""]. Every slot starts as an empty string so
        // callers can compare and concatenate without null checks.
        for (j = 0; j < Valores.length; j++) {
            String[] Campos = Valores[j].trim().split(" ");
            TablaF[j] = new String[3];
            TablaF[j][0] = "";
            TablaF[j][1] = "";
            TablaF[j][2] = "";

            switch (Tipo) {
                // All pieces are single words here, so the name is kept exactly as written.
                case 1:
                    TablaF[j][1] = Campos[0];
                    break;
                case 2:
                    if (Campos.length == 1) {
                        TablaF[j][1] = Campos[0].trim().toLowerCase();
                    }
                    if (Campos.length == 2) {
                        TablaF[j][1] = Campos[0].trim().toLowerCase();
                        TablaF[j][2] = Campos[1].trim();
                    }
                    break;
                case 3:
                    if (Campos.length == 1) {
                        TablaF[j][1] = Campos[0].trim().toLowerCase();
                    }
                    if (Campos.length == 2) {
                        TablaF[j][1] = Campos[0].trim().toLowerCase();
                        TablaF[j][2] = Campos[1].trim();
                    }
                    if (Campos.length == 3) {
                        TablaF[j][0] = Campos[0].trim().toUpperCase();
                        TablaF[j][1] = Campos[1].trim().toLowerCase();
                        TablaF[j][2] = Campos[2].trim();
                    }
                    break;
                case 4:
                    if (Campos.length == 1) {
                        TablaF[j][1] = Campos[0].trim().toLowerCase();
                    }
                    // In layout 4 a two-word piece is either OUTER plus name or name plus alias,
                    // told apart by its first word.
                    if (Campos.length == 2) {
                        if (Campos[0].trim().toUpperCase().compareTo("OUTER") == 0) {
                            TablaF[j][0] = Campos[0].trim().toUpperCase();
                            TablaF[j][1] = Campos[1].trim().toLowerCase();
                        } else {
                            TablaF[j][1] = Campos[0].trim().toLowerCase();
                            TablaF[j][2] = Campos[1].trim();
                        }
                    }
                    if (Campos.length == 3) {
                        TablaF[j][0] = Campos[0].trim().toUpperCase();
                        TablaF[j][1] = Campos[1].trim().toLowerCase();
                        TablaF[j][2] = Campos[2].trim();
                    }
                    break;
                // A layout with more than three words per piece matches no case, leaving every
                // slot empty.
                default:
                    break;
            }
        }

        // A repeated alias only prints a warning; the rows are still returned.
        if (Error_Alias(TablaF)) {
            System.err.println("ERROOOOOR Alias IGUALES");
        }
        return TablaF;
    }

    /**
     * Returns true when two consecutive rows share the same non-empty alias; only neighbouring
     * rows are compared.
     */
    public boolean Error_Alias(String[][] Tablas) {
        String ant = "";
        int i;
        for (i = 0; i < Tablas.length; i++) {
            if (Tablas[i][2].compareTo(ant) == 0 && ant.compareTo("") != 0) {
                return true;
            }
            ant = Tablas[i][2];
        }
        return false;
    }

    /**
     * Replaces _con with a new connection whose host, user and password come from system
     * properties. A missing driver class is only logged and the connection is still attempted; a
     * connection failure is logged and rethrown.
     */
    public void conexion() throws SQLException {
        try {
            Class.forName("com.informix.jdbc.IfxDriver");
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Select.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            _con = DriverManager.getConnection("jdbc:informix-sqli://" + System.getProperty("fenix.servidor") + ":1526/fenix_seg:informixserver=fenix_prue;", System.getProperty("fenix.usuario"), System.getProperty("fenix.clave"));
        } catch (SQLException ex) {
            Logger.getLogger(Select.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Same stages as armar_select_aplicacion, plus a lookup of filters for module codmo. When that
     * module has any filter, the final condition is the caller's condition plus the module
     * filters, and the per-table restrictions are dropped.
     */
    public void armar_select_aplicacion_modulo(String login, String campos, String tablas, String condicion, String grupo, String orden, int apl, String codmo) throws Exception {
        String lstablas = "";
        // convertir lo referente a los join
        String Sentencia_Tablas = "";
        String Sentencia_Precondicion = "";
        ResultSet tb = null;
        Statement stm = null;
        this._login = login;
        String _condx = "";
        try {
            stm = _con.createStatement();
            String pTablas[][] = Ordena_Tablas(tablas.trim());
            for (int i = 0; i < pTablas.length; i++) {
                if (i + 1 != pTablas.length) {
                    lstablas = lstablas + "'" + escaparLiteral(pTablas[i][1]) + "',";
                } else {
                    lstablas = lstablas + "'" + escaparLiteral(pTablas[i][1]) + "'";
                }
            }

            if (this.verifica_outer(pTablas)) {
                Sentencia_Tablas = util.join_natural(pTablas);
                Sentencia_Precondicion = util.add_condiciones_natural(pTablas);
            } else {
                Sentencia_Tablas = util.join(pTablas, condicion);
                if (this.util.saltar_join) {
                    Sentencia_Tablas = tablas;
                }
            }

            for (int i = 0; i < pTablas.length; i++) {
                if (!Sentencia_Tablas.contains(pTablas[i][1])) {
                    Sentencia_Tablas = Sentencia_Tablas.concat(Sentencia_Tablas.equals("") ? "" : ",").concat(pTablas[i][1] + " " + pTablas[i][2]);
                }
            }

            if (pTablas.length == 1) {
                Sentencia_Tablas = pTablas[0][1] + " " + pTablas[0][2];
            }

            StringBuffer _cond = new StringBuffer();
            if (!condicion.equals("")) {
                _cond.append(" WHERE ").append(condicion).append(" ");
            }
            // Snapshot of the caller's condition alone, taken before the per-table restrictions
            // are added, so the module filters can be applied on top of it.
            _condx = _cond.toString();

            _clSql = new StringBuffer("select p.perap from sgmod002a p,sgper002m b, sgusu002a c, sgusu001m u, sgapl001m a");
            _clSql.append(" Where u.logus='").append(escaparLiteral(_login)).append("' and u.ideus=c.ideus and c.idabd=b.idabd and a.codap=c.codap");
            _clSql.append(" and p.codap=a.codap and p.idabd=b.idabd and a.codap=").append(apl);
            _clSql.append(" And perap is not null and trim(perap)<>'' and UPPER(notap) in( ").append(lstablas.toUpperCase()).append(")");
            tb = stm.executeQuery(_clSql.toString());

            //Se recorren las restricciones por usuario y por aplicacin
            while (tb.next()) {
                if (_cond.toString().equals("")) {
                    _cond.append(" WHERE ").append(tb.getString("perap").trim());
                } else {
                    _cond.append(" AND ").append(tb.getString("perap").trim());
                }
            }

            condicion = _cond.toString();

            boolean ban = false;

            _clSql = new StringBuffer("select p.filre from sgmod004a p,sgper002m b, sgusu002a c, sgusu001m u, sgapl001m a, sgmod001m m ");
            _clSql.append(" Where u.logus='").append(escaparLiteral(_login)).append("' ");
            _clSql.append(" and u.ideus=c.ideus and c.idabd=b.idabd and a.codap=c.codap");
            _clSql.append(" and b.idabd=p.idabd and p.codmo=m.codmo and m.codap=a.codap and a.codap=").append(apl);
            _clSql.append(" and p.codmo='").append(escaparLiteral(codmo)).append("' ");
            _clSql.append(" And filre is not null and trim(filre)<>'' and UPPER(notap) in( ").append(lstablas.toUpperCase()).append(")");
            tb = stm.executeQuery(_clSql.toString());

            // e.g. caller condition x=1 and filter m=5 give " WHERE x=1  AND m=5"; without filter
            // rows the condition stays " WHERE x=1  AND a=2" from a restriction a=2.
            while (tb.next()) {
                ban = true;
                if (_condx.equals("")) {
                    _condx = new StringBuffer(_condx).append(" WHERE ").append(tb.getString("filre").trim()).toString();
                } else {
                    _condx = new StringBuffer(_condx).append(" AND ").append(tb.getString("filre").trim()).toString();
                }
            }

            // ban is true only when at least one filter row was read, so without module filters
            // the per-table restrictions stay in force.
            if (ban) {
                condicion = _condx;
            }

            if (!grupo.trim().equals("")) {
                grupo = new StringBuffer(" GROUP BY ").append(grupo).toString();
            }
            if (!orden.trim().equals("")) {
                orden = new StringBuffer(" ORDER BY ").append(orden).toString();
            }
            campos = util.Reemplazar_Tablas_Alias(pTablas, campos);
            condicion = util.Reemplazar_Tablas_Alias(pTablas, condicion);
            grupo = util.Reemplazar_Tablas_Alias(pTablas, grupo);
            orden = util.Reemplazar_Tablas_Alias(pTablas, orden);
            _tSql = new StringBuffer("SELECT ").append(campos).append(" FROM ").append(Sentencia_Tablas).append(condicion);

            if (Sentencia_Precondicion.compareTo("") != 0 && condicion.compareTo("") != 0) {
                _tSql.append(" And").append(Sentencia_Precondicion);
            }

            if (Sentencia_Precondicion.compareTo("") != 0 && condicion.compareTo("") == 0) {
                _tSql.append(" Where ").append(Sentencia_Precondicion);
            }
            _tSql.append(grupo).append(orden);

            if (_stm != null) {
                _stm.close();
                _stm = null;
            }
            this.setSqlQuery(_tSql.toString());
            System.out.println("-------------------- [" + login + "] --------------------");
            System.out.println(_tSql.toString());
            System.out.println("");
            _stm = _con.prepareStatement(_tSql.toString());
            tb.close();
            stm.close();
        } catch (Exception ex) {
            Logger.getLogger(Select.class.getName()).log(Level.SEVERE, null, ex);
            if (stm != null) {
                stm.close();
            }
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [armar_select_aplicacion_modulo]:" + ex.getMessage());
        }

    }

    /**
     * Returns true as soon as any row's prefix slot contains outer in any letter case; an empty
     * table list gives false.
     */
    public boolean verifica_outer(String tablas[][]) {
        for (int i = 0; i < tablas.length; i++) {
            if (tablas[i][0].trim().toLowerCase().contains("outer")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Binds by runtime type: Double, java.sql.Date, String, Integer or Long. Any other type, or
     * null, matches no branch and binds nothing, leaving that position unset. Positions start at 1
     * as in JDBC.
     */
    public void addParam(int pos, Object o) throws Exception {
        try {
            if (o instanceof Double) {
                Double v = (Double) o;
                _stm.setDouble(pos, v.doubleValue());

            }
            if (o instanceof Date) {
                _stm.setDate(pos, (Date) o);
            }
            if (o instanceof String) {
                _stm.setString(pos, (String) o);
            }
            if (o instanceof Integer) {
                Integer v = (Integer) o;
                _stm.setInt(pos, v.intValue());
            }

            if (o instanceof Long) {
                Long v = (Long) o;
                _stm.setLong(pos, v.longValue());
            }
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.addParam] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [addParam]:" + ex.getMessage());
        }

    }

    /**
     * Primitive overload so an int binds directly without boxing.
     */
    public void addParam(int pos, int v) throws Exception {
        try {
            _stm.setInt(pos, v);
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.addParam] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [addParam]:" + ex.getMessage());
        }
    }

    public void addParam(int pos, long v) throws Exception {
        try {
            _stm.setLong(pos, v);
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.addParam] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [addParam]:" + ex.getMessage());
        }
    }

    /**
     * Runs the statement from the last build with the values bound so far; the ResultSet is closed
     * when _stm is next closed or replaced.
     */
    public ResultSet ejecutar() throws Exception {
        ResultSet r = null;
        try {
            r = _stm.executeQuery();
            return r;
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.ejecutar] " + ex.toString());
            r = null;
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [ejecutar]:" + ex.getMessage());
        }
    }

    /**
     * Runs the statement prepared by union; fails if union has not prepared one.
     */
    public ResultSet ejecutar_Union() throws Exception {
        ResultSet r = null;
        try {
            r = stmu.executeQuery();
            return r;
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.ejecutar] " + ex.toString());
            r = null;
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [ejecutar]:" + ex.getMessage());
        }
    }

    /**
     * Appends INTO TEMP and the table name to the stored text, re-prepares and executes it. The
     * suffix stays in sqlQuery, so a second call appends it again, and values bound earlier with
     * addParam are not carried over to the new statement.
     */
    public void ejecutarIntoTemp(String tempTable) throws Exception {
        try {
            this.setSqlQuery(this.getSqlQuery() + " INTO TEMP " + tempTable);
            if (_stm != null) {
                _stm.close();
                _stm = null;
            }
            _stm = _con.prepareStatement(this.getSqlQuery());

            System.out.println("-------------------- [" + _login + "] --------------------");
            System.out.println(this.getSqlQuery());
            System.out.println("");
            _stm.execute();
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.ejecutarIntoTemp] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [ejecutarIntoTemp]:" + ex.getMessage());

        }
    }

    /**
     * Both references are set to null even when a statement was never created, so calling close
     * twice is harmless.
     */
    public void close() throws Exception {
        try {
            if (_stm != null) {
                _stm.close();
            }
            _stm = null;
            if (stmu != null) {
                stmu.close();
            }
            stmu = null;
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.close] " + ex.toString());
            System.out.println("Select ERROR Cerrando...");
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [ejecutarSelect]:" + ex.getMessage());
        }
    }

    /**
     * Combines the stored text of s and s1 with UNION, which drops duplicate rows, and prepares it
     * on this object's connection. If either text is empty, nothing is prepared and stmu keeps its
     * previous statement.
     */
    public void union(Select s, Select s1) throws Exception {
        try {
            if (!s.sqlQuery.toString().equals("") && !s1.sqlQuery.toString().equals("")) {
                String sql = s.sqlQuery.toString() + " Union " + s1.sqlQuery.toString();
                // The previous union statement is closed before being replaced.
                if (stmu != null) {
                    stmu.close();
                }
                this.stmu = _con.prepareStatement(sql.toString());
            }
        } catch (SQLException ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Select.union] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Select [union]:" + ex.getMessage());
        }
    }

}
