/*
 * Builds an INSERT statement from a table name, a column list and either a value list or a SELECT,
 * prepares it on a connection supplied by the caller, then binds parameters and runs it. Calls
 * must go in order: sentencia creates the statement, addParam or addParamNull fill each
 * placeholder, ejecutar runs it, and close releases it. The commit happens either inside ejecutar
 * or through commitWork and rollbackWork. Every failure is printed to standard output with the
 * login and rethrown as a plain Exception whose message has a fixed prefix and the method name.
 */
package com.ralretro.sql;

import com.ralretro.util.ArchivoErrores;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;

/**
 * Clase Insert para acceder a las tablas de la base de datos, inserta datos a
 * la base de datos
 * 
 */
public class Insert {

	/**
	 * Holds the single prepared statement; each sentencia call replaces it.
	 */
	public PreparedStatement _stm;
	private String _login = "";
	private StringBuffer _tSql;
	/**
	 * Row count from the last ejecutar, kept as text; it stays "0" until a run succeeds.
	 */
	public String editados = "0";
	/**
	 * The connection belongs to the caller; nothing here closes it.
	 */
	private Connection _con = null;
	ArchivoErrores err = new ArchivoErrores();

	public Insert(Connection con) {
		_con = con;
	}

	/**
	 * Example: tabla "t", campos "a,b" and valores "?,?" give "INSERT INTO t  (a,b)  VALUES
	 * (?,?)". An empty campos leaves out the column list.
	 */
	public void sentencia(String login, String tabla, String campos,
			String valores) throws Exception {

		_login = login;

		try {
			if (!campos.equals(""))
				campos = " (" + campos + ") ";

			// Los valores que no son un SELECT se envuelven en VALUES (...)
			if (valores.length() > 7) {
				if (!valores.substring(0, 6).toUpperCase().equals("SELECT"))
					valores = " VALUES (" + valores + ")";
			} else
				valores = " VALUES (" + valores + ")";

			_tSql = new StringBuffer("INSERT INTO ").append(tabla).append(" ")
					.append(campos).append(valores);
			System.out.println(_tSql.toString());
			// The previous statement is closed first, so reusing this object does not leave it
			// open.
			if (_stm != null) {
				_stm.close();
				_stm = null;
			}

			_stm = _con.prepareStatement(_tSql.toString());
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Insert.sentencia] " + ex.toString());
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [sentencia]:"
							+ ex.getMessage());
		}
	}

	/**
	 * Chooses the setter from the runtime type. A null is bound through setString as SQL NULL.
	 * Other types fall through every check and bind nothing.
	 */
	public void addParam(int pos, Object o) throws Exception {
		try {
			if (o == null)
				_stm.setString(pos, (String) o);

			if (o instanceof Double) {
				Double v = (Double) o;
				_stm.setDouble(pos, v.doubleValue());
			}
			if (o instanceof Date)
				_stm.setDate(pos, (Date) o);
			if (o instanceof String)
				_stm.setString(pos, (String) o);

			if (o instanceof Integer) {
				Integer v = (Integer) o;
				_stm.setInt(pos, v.intValue());
			}
			if (o instanceof Long) {
				Long v = (Long) o;
				_stm.setLong(pos, v.longValue());
			}
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Insert.addParam] " + ex.toString());
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [addParam]:"
							+ ex.getMessage());
		}
	}

	public void addParam(int pos, int v) throws Exception {
		try {
			_stm.setInt(pos, v);
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Insert.addParam] " + ex.toString());
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [addParam]:"
							+ ex.getMessage());
		}
	}

	public void addParam(int pos, double v) throws Exception {
		try {
			_stm.setDouble(pos, v);
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Insert.addParam] " + ex.toString());
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [addParam]:"
							+ ex.getMessage());
		}
	}

	public void addParam(int pos, long v) throws Exception {
		try {
			_stm.setLong(pos, v);
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Insert.addParam] " + ex.toString());
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [addParam]:"
							+ ex.getMessage());
		}
	}

	public void addParamNull(int pos, int tipo) throws Exception {
		try {
			_stm.setNull(pos, tipo);
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Update.addParamNUll] " + ex.toString());
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [addParamNull]:"
							+ ex.getMessage());
		}
	}

	/**
	 * Stores the row count and commits only when hacerCommit is true. On success it returns true;
	 * on failure it throws instead of returning false.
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
					+ "][com.ralretro.sql.Insert.ejecutar] " + ex.toString());
			r = false;
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [ejecutar]:"
							+ ex.getMessage());
		}
		return r;
	}

	/**
	 * Setting the field to null lets sentencia run again and makes a second close do nothing.
	 */
	public void close() throws Exception {
		try {
			if (_stm != null) {
				_stm.close();
			}
			_stm = null;
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Insert.close] " + ex.toString());
			System.out.println("Insert ERROR Cerrando...");
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [close]:"
							+ ex.getMessage());
		}
	}

	/**
	 * The commit applies to the whole shared connection, so it also covers any other pending work
	 * on it, not only this insert.
	 */
	public void commitWork() throws Exception {
		try {
			_con.commit();
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Insert.commitWork] " + ex.toString());
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [commitWork]:"
							+ ex.getMessage());
		}
	}

	/**
	 * The rollback likewise undoes all uncommitted work on the connection.
	 */
	public void rollbackWork() throws Exception {
		try {
			_con.rollback();
		} catch (Exception ex) {
			System.out.println("[" + _login
					+ "][com.ralretro.sql.Insert.rollbackWork] " + ex.toString());
			throw new Exception(
					"GENERAL:error.MSERROROPERACION:com.ralretro.sql.Insert [rollbackWork]:"
							+ ex.getMessage());
		}
	}
}
