/*
 * STAND-IN, not Informix's pooled data source: it reads the properties file that names the
 * database (DATABASE) and hands on to PostgreSQL's pooled connection on the server that
 * com.informix.jdbc.IfxDriver names, giving out the same rewriting connections as that driver.
 */
package com.informix.jdbcx;

import com.informix.jdbc.IfxDriver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.PooledConnection;

import org.postgresql.ds.PGConnectionPoolDataSource;

public class IfxConnectionPoolDataSource {

    private final Properties propiedades = new Properties();

    public void readProperties(InputStream in) throws IOException {
        propiedades.load(in);
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        PGConnectionPoolDataSource ds = new PGConnectionPoolDataSource();
        ds.setURL("jdbc:postgresql://" + IfxDriver.servidor() + "/" + propiedades.getProperty("DATABASE"));
        final PooledConnection pc = ds.getPooledConnection(user, password);
        return (PooledConnection) Proxy.newProxyInstance(IfxConnectionPoolDataSource.class.getClassLoader(),
                new Class<?>[]{PooledConnection.class}, (proxy, metodo, args) -> {
                    Object r = IfxDriver.invocar(metodo, pc, args);
                    return r instanceof Connection ? IfxDriver.envolver((Connection) r) : r;
                });
    }
}
