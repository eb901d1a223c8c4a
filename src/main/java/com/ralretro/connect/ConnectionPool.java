/*
 * Keeps Informix connections in two vectors, available and busy. obtenerConexion moves a
 * connection from available to busy. When none is available it creates one while the total is
 * under conexionesMaximo, and otherwise it either fails or waits. free moves a connection back and
 * wakes any waiters. New connections come from crearNuevaConexion, and the code that touches the
 * vectors holds the pool's monitor.
 */
package com.ralretro.connect;

import com.informix.jdbcx.IfxConnectionPoolDataSource;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * ConnectionPool, Permite crear un objeto que administra un grupo de conexiones
 * a Base de Datos Informix
 * 
 */
public class ConnectionPool implements Runnable {

	/**
	 * Overwritten by each crearNuevaConexion call, so it holds only the latest pooled connection;
	 * each listener keeps its own reference to close.
	 */
	PooledConnection pc;
	private String driver;
	private String url;
	private String usuario;
	private String clave;
	private int conexionesMaximo;
	private boolean esperarSiOcupado;
	private Vector conexionesDisponibles;
	private Vector conexionesOcupadas;
	@SuppressWarnings("unused")
	private boolean conexionesPendientes = false;

	public ConnectionPool(String driver, String url, String usuario,
			String clave, int conexionesIniciales, int conexionesMaximo,
			boolean esperarSiOcupado) throws SQLException {
		this.driver = driver;
		this.url = url;
		this.usuario = usuario;
		this.clave = clave;
		this.conexionesMaximo = conexionesMaximo;
		this.esperarSiOcupado = esperarSiOcupado;
		// With conexionesIniciales 5 and conexionesMaximo 3, three connections are opened here; a
		// failure in any of them propagates out of the constructor.
		if (conexionesIniciales > conexionesMaximo) {
			conexionesIniciales = conexionesMaximo;
		}
		conexionesDisponibles = new Vector(conexionesIniciales);
		conexionesOcupadas = new Vector();
		for (int i = 0; i < conexionesIniciales; i++) {
			conexionesDisponibles.addElement(crearNuevaConexion());
		}
	}

	/**
	 * obtenerConexion, Permite obtener y arrendar una conexión del pool de
	 * conexiones creadas.
	 */
	public synchronized Connection obtenerConexion() throws SQLException {

		// A loop, not an if, because after wait() returns another thread may already have taken
		// the freed connection.
		while (conexionesDisponibles.isEmpty()) {
			if (totalConnections() < conexionesMaximo) {
				conexionesDisponibles.addElement(crearNuevaConexion());
			} else if (!esperarSiOcupado) {
				throw new SQLException("Limite de conexiones alcanzado: "
						+ conexionesMaximo);
			} else {
				try {
					wait(); // free() avisa cuando se libera una conexion
				} catch (InterruptedException ie) {
					// The interrupt is only printed; the loop checks again and waits while nothing
					// is available.
					ie.printStackTrace();
				}
			}
		}
		// Takes the most recently added or returned connection, so reuse is last-in, first-out.
		Connection conexion = (Connection) conexionesDisponibles.lastElement();
		conexionesDisponibles.removeElement(conexion);
		conexionesOcupadas.addElement(conexion);
		return conexion;

	}

	private void crearConexionBackground() {
		Thread hiloConexion;
		conexionesPendientes = true;

		try {
			hiloConexion = new Thread(this);
			hiloConexion.start(); // se llama al metodo run()
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * The connection is opened outside the lock, so a slow open doesn't block other callers. It is
	 * then added under the lock, and notifyAll wakes threads waiting in obtenerConexion.
	 */
	public void run() {
		try {
			Connection conexion = crearNuevaConexion();
			synchronized (this) {
				conexionesDisponibles.addElement(conexion);
				conexionesPendientes = false;
				notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Connection crearNuevaConexion() throws SQLException {
		try {

			IfxConnectionPoolDataSource ifxcp = new IfxConnectionPoolDataSource();
			// The url field is used as the path of a properties file that configures the data
			// source.
			FileInputStream cpdsPropFile = new FileInputStream(url);
			ifxcp.readProperties(cpdsPropFile);
			cpdsPropFile.close();
			pc = ifxcp.getPooledConnection(usuario, clave);
			final PooledConnection fisica = pc;
			// Al cerrar la conexion logica se cierra tambien la fisica
			pc.addConnectionEventListener(new ConnectionEventListener() {
				public void connectionClosed(ConnectionEvent evento) {
					try {
						fisica.close();
					} catch (SQLException sqle) {
						sqle.printStackTrace();
					}
				}

				public void connectionErrorOccurred(ConnectionEvent evento) {
				}
			});

			Connection conexion = pc.getConnection();
			// Connections are handed out with auto-commit off, so callers must commit or roll
			// back.
			conexion.setAutoCommit(false);

			return conexion;
		} catch (Exception cnfe) {
			// Simplificar el manejo de excepciones convirtiendo a SQLException
			throw new SQLException("No fue posible encontrar el Driver JDBC: "
					+ driver + "URL: " + url);
		}
	}

	/**
	 * Each connection taken with obtenerConexion must come back here; otherwise it stays counted
	 * as busy and, at the limit, later requests block or fail.
	 */
	public synchronized void free(Connection conexion) {
		conexionesOcupadas.removeElement(conexion);
		conexionesDisponibles.addElement(conexion);
		notifyAll(); // Despierta a los hilos en espera
	}

	public synchronized int totalConnections() {
		return conexionesDisponibles.size() + conexionesOcupadas.size();
	}

	/**
	 * closeAllConnections, Permite cerrar todas las conexiones administradas
	 * por el pool
	 */
	public synchronized void closeAllConnections() {

		cerrarConexiones(conexionesDisponibles);
		// Fresh vectors empty the pool, so totalConnections drops to zero and later requests open
		// new connections.
		conexionesDisponibles = new Vector();
		cerrarConexiones(conexionesOcupadas);
		conexionesOcupadas = new Vector();
	}

	private void cerrarConexiones(Vector conexionVector) {
		try {
			for (int i = 0; i < conexionVector.size(); i++) {
				Connection conexion = (Connection) conexionVector.elementAt(i);
				if (!conexion.isClosed())
					conexion.close();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public synchronized String toString() {
		String info = "ConnectionPool(" + url + "," + usuario + ")"
				+ ", disponibles=" + conexionesDisponibles.size()
				+ ", ocupadas=" + conexionesOcupadas.size()
				+ ", maximas a crear=" + conexionesMaximo;
		return info;
	}

}
