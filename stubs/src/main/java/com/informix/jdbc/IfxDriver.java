/*
 * STAND-IN, not Informix's driver: no Informix server runs on these machines, so this class takes
 * the driver's name and hands every connection on to PostgreSQL. The database comes from the
 * jdbc:informix-sqli URL; its host and port are ignored, and the PostgreSQL server is the one named
 * by the system property informix.postgres (host:port, by default 127.0.0.1:5432). The SQL of each
 * statement is rewritten from the Informix forms that this project sends (see traducir).
 */
package com.informix.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IfxDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new IfxDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    private static final Pattern LITERAL = Pattern.compile("'(?:[^']|'')*'");
    private static final Pattern NUMERO_PEGADO = Pattern.compile("(?<!\\w)(\\d+)(?=[A-Za-z_])");
    private static final Pattern CURRENT = Pattern.compile("(?i)\\bCURRENT\\b");
    private static final Pattern PROCEDURE = Pattern.compile("(?is)^\\s*execute\\s+procedure\\s+");
    private static final Pattern FIRST = Pattern.compile("(?is)^(\\s*select\\s+)first\\s+(\\d+)\\s+(.*)$");
    private static final Pattern INTO_TEMP = Pattern.compile("(?is)^(.*?)\\s+into\\s+temp\\s+(\\w+)\\s*$");

    /** host:port of the PostgreSQL server that stands in for every Informix server. */
    public static String servidor() {
        return System.getProperty("informix.postgres", "127.0.0.1:5432");
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:informix-sqli:");
    }

    // jdbc:informix-sqli://host:port/base:informixserver=servidor;
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String resto = url.substring(url.indexOf("//") + 2);
        String base = resto.substring(resto.indexOf('/') + 1).split("[:;]")[0];
        return envolver(new org.postgresql.Driver().connect("jdbc:postgresql://" + servidor() + "/" + base, info));
    }

    /** The connection with every SQL text passed through traducir. */
    public static Connection envolver(final Connection con) {
        return (Connection) Proxy.newProxyInstance(IfxDriver.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, metodo, args) -> {
                    if (metodo.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    Object r = invocar(metodo, con, traducirArgs(metodo, args));
                    return r instanceof Statement && metodo.getName().equals("createStatement") ? envolver((Statement) r) : r;
                });
    }

    private static Statement envolver(final Statement stm) {
        return (Statement) Proxy.newProxyInstance(IfxDriver.class.getClassLoader(), new Class<?>[]{Statement.class},
                (proxy, metodo, args) -> invocar(metodo, stm, traducirArgs(metodo, args)));
    }

    private static Object[] traducirArgs(Method metodo, Object[] args) {
        if (args != null && args.length > 0 && args[0] instanceof String
                && metodo.getName().matches("prepareStatement|prepareCall|nativeSQL|execute\\w*|addBatch")) {
            args[0] = traducir((String) args[0]);
        }
        return args;
    }

    /** Calls the method on the real object, throwing what it throws. */
    public static Object invocar(Method metodo, Object destino, Object[] args) throws Throwable {
        try {
            return metodo.invoke(destino, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }

    /**
     * Informix to PostgreSQL: the owner prefix 'informix'. goes; outside quoted literals a number
     * run into the next word is split from it and CURRENT is the current date-time; "execute
     * procedure f()" selects f(); "SELECT FIRST n" becomes a LIMIT; "... INTO TEMP t" creates t.
     */
    public static String traducir(String sql) {
        String s = sql.replace("'informix'.", "");
        StringBuffer salida = new StringBuffer();
        Matcher m = LITERAL.matcher(s);
        int ultimo = 0;
        while (m.find()) {
            salida.append(fueraDeLiteral(s.substring(ultimo, m.start()))).append(m.group());
            ultimo = m.end();
        }
        s = salida.append(fueraDeLiteral(s.substring(ultimo))).toString();
        s = PROCEDURE.matcher(s).replaceFirst("select ");
        m = FIRST.matcher(s);
        if (m.matches()) {
            s = m.group(1) + m.group(3) + " limit " + m.group(2);
        }
        m = INTO_TEMP.matcher(s);
        if (m.matches()) {
            s = "create temp table " + m.group(2) + " as " + m.group(1);
        }
        return s;
    }

    private static String fueraDeLiteral(String parte) {
        parte = NUMERO_PEGADO.matcher(parte).replaceAll("$1 ");
        return CURRENT.matcher(parte).replaceAll("LOCALTIMESTAMP");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
