package com.ralretro.sql;

import com.ralretro.util.ArchivoErrores;
import com.ralretro.util.SqlUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Delete, Esta clase te permite ejecutar sentencias delete de tipo dinamicas.
 * 
 */
public class Delete {

    private PreparedStatement _stm;
    private String _login = "";
    private String[] tablaF;
    private StringBuffer _tSql;
    // ---- Usado para indicar la cantidad de Registros Editados
    public String editados = "0";
    private Connection _con = null;
    private int apl;
    ArchivoErrores err = new ArchivoErrores();

    public Delete(Connection con) {
        this._con = con;
    }

    /**
     * getApl, getApl, retorna el código de aplicación para esta conexión
     *
     * @return int - Código de la aplicación
     */
    public int getApl() {
        return this.apl;
    }

    /**
     * setApl, setApl, Permite establecer el código de aplicación para el control
     * x usuario, rol y objeto de BD
     *
     * @param _apl - Código de la Aplicación
     */
    public void setApl(int _apl) {
        apl = _apl;
    }

    /**
     * establece_aplicacion, Permite establecer la aplicación a través del
     * nemap
     * 
     * @param nemap
     */
    public void establece_aplicacion(String nemap) throws Exception {
        PreparedStatement stm;
        StringBuffer sql;
        ResultSet tb = null;
        try {
            sql = new StringBuffer(
                    "select codap from sgapl001m where nemap=?");
            stm = _con.prepareStatement(sql.toString());
            stm.setString(1, nemap);
            tb = stm.executeQuery();
            if (tb.next()) {
                apl = Integer.parseInt(tb.getString("codap"));
            }
            stm.close();
        } catch (SQLException ex) {
            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.establece_aplicacion] " + ex.toString());

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [establece_aplicacion]:"
                            + ex.getMessage());
        }

    }

    /**
     * sentencia, prepara una sentencia DELETE dinámica aplicando los permisos
     * del usuario sobre la tabla
     * 
     * @param login
     *            - Login del usuario
     * @param tabla
     *            - Cadena con la tabla y el alias [Ej: salida s]
     * @param condicion
     *            - Condición de la sentencia, sin la palabra WHERE
     * @throws Exception
     *             - Retorna una excepción
     */
    public void sentencia(String login, String tabla, String condicion)
            throws Exception {

        PreparedStatement stm = null;
        ResultSet tb;
        try {
            tablaF = new String[2];
            SqlUtil util = new SqlUtil();
            tablaF = util.Ordena_Tabla(tabla);

            _login = login;

            stm = null;

            _tSql = new StringBuffer(
                    "select p.perap from sgmod002a p,sgper002m b, sgusu002a c, sgusu001m u, sgapl001m a");
            _tSql.append(" Where u.logus=?").append(
                    " and u.ideus=c.ideus and c.idabd=b.idabd and a.codap=c.codap");
            _tSql.append(
                    " and p.codap=a.codap and p.idabd=b.idabd and a.codap=")
                    .append(this.apl);
            _tSql.append(" And perap is not null and trim(perap)<>'' and UPPER(notap)=?");

            stm = _con.prepareStatement(_tSql.toString());
            stm.setString(1, _login);
            stm.setString(2, tablaF[0].toUpperCase());
            tb = stm.executeQuery();

            // Si encuentra un Alias en la Condición lo reemplaza por el
            // nombre Original

            if (!condicion.equals("")) {
                condicion = util.Reemplazar_Tabla_Alias(tablaF,
                        condicion);
            }

            if (tb.next()) {

                String permi;
                permi = tb.getString("perap");

                _tSql = new StringBuffer("delete from ").append(tabla).append(
                        " where ").append(
                        util.Reemplazar_Tabla_Alias(tablaF, permi.trim()));

                if (!condicion.trim().equals("")) {
                    _tSql.append(" and ").append(condicion.trim());
                }

            } else {

                _tSql = new StringBuffer("delete from ").append(tabla);

                if (!condicion.trim().equals("")) {
                    _tSql.append(" where ").append(condicion.trim());
                }

            }

            System.out.println(_tSql.toString());

            if (_stm != null) {
                _stm.close();
                _stm = null;
            }
            _stm = _con.prepareStatement(_tSql.toString());

            stm.close();
            tb.close();

        } catch (Exception ex) {

            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.sentencia] " + ex.toString());

            if (stm != null) {
                stm.close();
            }

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [sentencia]:"
                            + ex.getMessage());

        }

        tb = null;
        System.gc();

    }

    /**
     * addParamNull, wrapper del método setNull de la clase PreparedStatement,
     * hace un setNull de un objeto PreparedStatement
     * 
     * @param pos
     *            - Posición del parámetro
     * @param tipo
     *            - Tipo de la campo a insertar
     * @throws Exception
     */
    public void addParamNull(int pos, int tipo) throws Exception {
        try {

            _stm.setNull(pos, tipo);

        } catch (Exception ex) {

            System.out.println("[" + _login
                    + "][com.ralretro.sql.Update.addParamNUll] " + ex.toString());

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [addParamNull]:"
                            + ex.getMessage());

        }
    }

    /**
     * addParam, wrapper que permite realizar un setXXX para un
     * PreparedStatement, permite a través de un tipo Object insertar valores a
     * la sentencia.
     * 
     * @param pos
     *            - Posición del parámetro
     * @param o
     *            - Valor para el parámetro (hay que convertir a Objecto con
     *            Integer, Long en caso de ser número).
     * @throws Exception
     */
    public void addParam(int pos, Object o) throws Exception {
        try {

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

            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.addParam] " + ex.toString());

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [addParam]:"
                            + ex.getMessage());

        }
    }

    /**
     * addParam, wrapper que permite realizar un setInt para un
     * PreparedStatement
     * 
     * @param pos
     *            - Posición del parámetro
     * @param v
     *            - Valor
     * @throws Exception
     */
    public void addParam(int pos, int v) throws Exception {

        try {

            _stm.setInt(pos, v);

        } catch (Exception ex) {

            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.addParam] " + ex.toString());

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [addParam]:"
                            + ex.getMessage());

        }

    }

    /**
     * ejecutarDelete, Permite ejecutar una sentencia SQL directamente. Util para
     * realizar delete temporales estático.
     * 
     * @param sql
     *            - La sentencia SQL para ejecutar
     * @return boolean - Devuelve un TRUE en caso de hacerlo correctamente
     * @throws Exception
     */
    public boolean ejecutarDelete(String sql) throws Exception {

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

            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.ejecutarDelete] "
                    + ex.toString());

            _ret = false;

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [ejecutarDelete]:"
                            + ex.getMessage());

        }

    }

    /**
     * ejecutar, Permite ejecutar la sentencia SQL (dinamico)
     * 
     * @param hacerCommit
     *            - Si es TRUE el método realiza un commit de la transacción.
     * @return boolean - Devuelve un TRUE en caso de hacerlo correctamente
     * @throws Exception
     */
    public boolean ejecutar(boolean hacerCommit) throws Exception {

        boolean r = true;

        try {
            int cantReg = _stm.executeUpdate();
            editados = Integer.toString(cantReg);

            if (hacerCommit) {
                _con.commit();
            }

        } catch (Exception ex) {

            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.ejecutar] " + ex.toString());

            r = false;

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [ejecutar]:"
                            + ex.getMessage());

        }

        return r;
    }

    /**
     * commitWork, realiza el commit de la transacción
     * 
     * @throws Exception
     */
    public void commitWork() throws Exception {

        try {

            _con.commit();

        } catch (Exception ex) {

            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.commitWork] " + ex.toString());

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [commitWork]:"
                            + ex.getMessage());

        }

    }

    /**
     * rollbackWork, realiza el rollback de la transacción
     * 
     * @throws Exception
     */
    public void rollbackWork() throws Exception {
        try {
            _con.rollback();
        } catch (Exception ex) {

            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.rollbackWork] " + ex.toString());

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [rollbackWork]:"
                            + ex.getMessage());

        }

    }

    /**
     * close, realiza el cierre de la sentencia preparada
     * 
     * @throws Exception
     */
    public void close() throws Exception {
        try {
            if (_stm != null) {
                _stm.close();
            }
            _stm = null;
        } catch (Exception ex) {
            System.out.println("[" + _login
                    + "][com.ralretro.sql.Delete.close] " + ex.toString());
            System.out.println("Delete ERROR Cerrando...");

            throw new Exception(
                    "GENERAL:error.MSERROROPERACION:com.ralretro.sql.Delete [close]:"
                            + ex.getMessage());

        }

    }

}
