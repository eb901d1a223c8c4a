/*
 * Builds and runs SQL UPDATE statements on one JDBC connection, with a row filter looked up per
 * user and application. The application code comes from setApl or establece_aplicacion; sentencia
 * then composes the UPDATE text and prepares it into _stm, addParam and addParamNull bind its
 * placeholders, and ejecutar runs it and records the affected row count in editados.
 * ejecutarUpdate instead prepares and runs a finished statement in one call. _stm holds at most
 * one prepared statement, and preparing a new one closes the previous one. Every failure is logged
 * with the login and rethrown as an Exception whose message starts with
 * "GENERAL:error.MSERROROPERACION:" followed by the class and method.
 */
package com.ralretro.sql;

import com.ralretro.util.ArchivoErrores;
import com.ralretro.util.SqlUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Update {

    /**
     * Current prepared statement, replaced by sentencia and ejecutarUpdate; the bind and run
     * methods need it set first, otherwise the NullPointerException comes back wrapped in the
     * usual Exception.
     */
    public PreparedStatement _stm;
    /**
     * Set by sentencia and used only as a prefix in log lines; it stays empty for calls made
     * before sentencia.
     */
    private String _login = "";
    /**
     * Full UPDATE text composed by sentencia, prepared into _stm and printed to standard output.
     */
    private String _tSql2;
    private StringBuffer _tSql;
    /**
     * Result of Ordena_Tabla; element 0, upper-cased, is matched against notap in the permission
     * lookup.
     */
    private String[] tablaF;
    /**
     * Affected row count as text, written by ejecutar; it stays "0" until the first ejecutar call.
     */
    public String editados = "0";
    private Connection _con = null;
    /**
     * Application code placed directly into the permission query in sentencia; it is 0 until
     * setApl or establece_aplicacion sets it.
     */
    private int apl;
    ArchivoErrores err = new ArchivoErrores();

    public Update(Connection con) {
        _con = con;
    }

    public int getApl() {
        return apl;
    }

    public void setApl(int _apl) {
        this.apl = _apl;
    }

    // establece la aplicacion a partir de su nemonico
    public void establece_aplicacion(String nemap) throws Exception {
        ResultSet tb = null;
        try {
            StringBuffer sql = new StringBuffer("select codap from sgapl001m where nemap=?");
            PreparedStatement stm = _con.prepareStatement(sql.toString());
            stm.setString(1, nemap);
            tb = stm.executeQuery();
            if (tb.next()) {
                this.apl = Integer.parseInt(tb.getString("codap"));
            }
            stm.close();
        } catch (SQLException ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.establece_aplicacion] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [establece_aplicacion]:" + ex.getMessage());
        }
    }

    // Ejecuta una sentencia Sql Update                                     
    // sql => String con sql de actulizacion con parametros                 
    public boolean ejecutarUpdate(String sql) throws Exception {
        boolean _ret = true;
        try {
            if (_stm != null) {
                _stm.close();
                _stm = null;
            }
            _stm = _con.prepareStatement(sql);
            _stm.executeUpdate();
            return _ret;
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.ejecutarUpdate] " + ex.toString());
            _ret = false;
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [ejecutarUpdate]:" + ex.getMessage());
        }
    }

    /**
     * Reads the first perap found for the login, apl and table, and uses it as the base WHERE
     * clause, adding condicion with "and". Example: tabla "cli", campos "nom=?", condicion "id=?"
     * with no permission row gives "update cli set nom=? where id=?"; with perap "x=1" it gives
     * "update cli set nom=? where x=1 and id=?". condicion must not be null; an empty string adds
     * no filter.
     */
    public void sentencia(String login, String tabla, String campos, String condicion) throws Exception {
        _login = login;
        PreparedStatement stm = null;
        try {
            tablaF = new String[2];
            SqlUtil util = new SqlUtil();
            tablaF = util.Ordena_Tabla(tabla);

            _tSql = new StringBuffer("select p.perap from sgmod002a p,sgper002m b, sgusu002a c, sgusu001m u, sgapl001m a")
                    .append(" Where u.logus=?")
                    .append(" and u.ideus=c.ideus and c.idabd=b.idabd and a.codap=c.codap and p.codap=a.codap and p.idabd=b.idabd")
                    .append(" and a.codap=").append(this.apl)
                    .append(" And perap is not null and trim(perap)<>'' and UPPER(notap)=?");
            stm = _con.prepareStatement(_tSql.toString());
            stm.setString(1, this._login);
            stm.setString(2, tablaF[0].toUpperCase());
            ResultSet tb = stm.executeQuery();
            // Table references in the caller's condition are rewritten with the same table/alias
            // data used for the permission text, so both parts of the WHERE clause refer to the
            // table the same way.
            if (!condicion.equals("")) {
                condicion = util.Reemplazar_Tabla_Alias(tablaF, condicion);
            }
            if (tb.next()) {
                String permi = tb.getString("perap");
                permi = util.Reemplazar_Tabla_Alias(tablaF, permi);
                _tSql2 = new StringBuffer("update ").append(tabla).append(" set ").append(campos).append(" where ").append(permi.trim()).toString();
                if (!condicion.trim().equals("")) {
                    _tSql2 = new StringBuffer(_tSql2).append(" and ").append(condicion.trim()).toString();
                }
            } else {
                _tSql2 = new StringBuffer("update ").append(tabla).append(" set ").append(campos).toString();
                if (!condicion.equals("")) {
                    _tSql2 = new StringBuffer(_tSql2).append(" where ").append(condicion.trim()).toString();
                }
            }
            // The lookup statement is closed before the UPDATE is prepared, which also closes its
            // ResultSet.
            stm.close();

            System.out.println(_tSql2.toString());
            if (_stm != null) {
                _stm.close();
                _stm = null;
            }
            _stm = _con.prepareStatement(_tSql2);
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.sentencia] " + ex.toString());
            // On failure the lookup statement is closed here, because the close at the end of the
            // try block was skipped.
            if (stm != null) {
                stm.close();
            }
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [sentencia]:" + ex.getMessage());
        }
    }

    /**
     * Only Double, java.sql.Date, String, Integer and Long values are bound; a value of any other
     * type sets nothing. A null value binds an empty string, not SQL NULL, so use addParamNull to
     * store NULL.
     */
    public void addParam(int pos, Object o) throws Exception {
        try {
            if (o == null) {
                _stm.setString(pos, "");
            }
            if (o instanceof Double) {
                Double v = (Double) o;
                _stm.setDouble(pos, v);
            }

            if (o instanceof Date) {
                _stm.setDate(pos, (Date) o);
            }
            if (o instanceof String) {
                _stm.setString(pos, (String) o);
            }
            if (o instanceof Integer) {
                Integer v = (Integer) o;
                _stm.setInt(pos, v);
            }

            if (o instanceof Long) {
                Long v = (Long) o;
                _stm.setLong(pos, v);
            }

        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.addParam] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [addParam]:" + ex.getMessage());
        }
    }

    /**
     * tipo is a java.sql.Types code, passed unchanged to setNull.
     */
    public void addParamNull(int pos, int tipo) throws Exception {
        try {
            _stm.setNull(pos, tipo);
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.addParamNUll] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [addParamNull]:" + ex.getMessage());
        }
    }

    /**
     * Called for int arguments: addParam(1, 5) matches this overload exactly and is chosen before
     * the boxed Object version.
     */
    public void addParam(int pos, int v) throws Exception {
        try {
            _stm.setInt(pos, v);
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.addParam] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [addParam]:" + ex.getMessage());
        }
    }

    public void addParam(int pos, long v) throws Exception {
        try {
            _stm.setLong(pos, v);
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.addParam] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [addParam]:" + ex.getMessage());
        }
    }

    /**
     * Runs the statement prepared by sentencia with the bound values; for example, 3 rows changed
     * sets editados to "3". With hacerCommit false the changes stay uncommitted until commitWork
     * or rollbackWork is called.
     */
    public boolean ejecutar(boolean hacerCommit) throws Exception {
        boolean r = true;
        try {
            int cantReg = _stm.executeUpdate();
            editados = "" + cantReg;
            if (hacerCommit) {
                _con.commit();
            }
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.ejecutar] " + ex.toString());
            r = false;
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [ejecutar]:" + ex.getMessage());
        }
        return r;
    }

    /**
     * _stm is cleared so the next sentencia or ejecutarUpdate does not close the same statement
     * again.
     */
    public void close() throws Exception {
        try {
            if (_stm != null) {
                _stm.close();
            }
            _stm = null;
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.close] " + ex.toString());
            System.out.println("Update ERROR Cerrando...");
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [close]:" + ex.getMessage());
        }
    }

    /**
     * Commits all work done on the shared connection since the last commit, not only this object's
     * statements.
     */
    public void commitWork() throws Exception {
        try {
            _con.commit();
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.commitWork] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [commitWork]:" + ex.getMessage());
        }
    }

    /**
     * Rolls back all uncommitted work on the shared connection, including statements run through
     * other objects that use it.
     */
    public void rollbackWork() throws Exception {
        try {
            _con.rollback();
        } catch (Exception ex) {
            System.out.println("[" + _login + "][com.ralretro.sql.Update.rollbackWork] " + ex.toString());
            throw new Exception("GENERAL:error.MSERROROPERACION:com.ralretro.sql.Update [rollbackWork]:" + ex.getMessage());
        }
    }
}
