/*
 * Opens one database connection per HTTP session and closes it again when the session ends.
 * sessionCreated opens the "Ventas" connection and binds it to the session as "Conexion", and
 * sessionDestroyed reads that attribute back and closes it, so the two calls must come in that
 * order for each session. A context attribute named "Conexion" is also closed when it is removed
 * from the servlet context. Every other listener callback only prints a trace line to standard
 * output.
 */
package com.ralretro.util;

import com.ralretro.connect.Conexion;

import java.sql.Connection;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * One registered instance receives context lifecycle, context attribute, session lifecycle and
 * session attribute events; the HttpServlet and SingleThreadModel parts add no request handling
 * here.
 */
public class FenixListenerServlet extends HttpServlet implements SingleThreadModel, ServletContextListener, ServletContextAttributeListener, HttpSessionListener, HttpSessionAttributeListener{
    
   
     /** ************************************************************** 
     method: public void contextInitialized(ServletContextEvent sce) 
     CAPAS DE SERVLETS 
     ************************************************************** */
    public void contextInitialized(ServletContextEvent sce) {
        System.out.println("contextInitialized sce");   
    }
    
    /** ************************************************************** 
     method: public void contextDestroyed(ServletContextEvent sce) 
     CAPAS DE SERVLETS 
     ************************************************************** */
    public void contextDestroyed(ServletContextEvent sce) {
        System.out.println("contextDestroyed sce"); 
    }
    
    /** ************************************************************** 
     method:  public void attributeAdded(ServletContextAttributeEvent scab) 
     CAPAS DE SERVLETS 
     ************************************************************** */
    public void attributeAdded(ServletContextAttributeEvent scab) { 
        System.out.println("attributeAdded scab"); 
    }
    
    /** ************************************************************** 
     method: public void attributeRemoved(ServletContextAttributeEvent scab) 
     CAPAS DE SERVLETS 
     ************************************************************** */
    public void attributeRemoved(ServletContextAttributeEvent scab) {             
        // Only a context attribute named exactly "Conexion" is closed, and the cast assumes its
        // value is a java.sql.Connection; other names fall through to the final trace line.
        if (scab.getName().equals("Conexion") ) {
            Connection con = (Connection) scab.getValue();
            System.out.println("valor de con en attributeRemoved "+con);
            try {
                    // Any failure while closing is caught and only printed, so a close error does
                    // not reach the container.
                    con.close(); 
                    System.out.println("*** se cerro la conexion ***");
            }    
            catch (Exception ex) {                                                     
                System.out.println("*** error cerrando la conexion ***");
            }
            System.out.println("sessionDestroyed se");
        }
        System.out.println("attributeRemoved scab"); 
    }
    
    /** ************************************************************** 
     method: public void attributeReplaced(ServletContextAttributeEvent scab) 
     CAPAS DE SERVLETS 
     ************************************************************** */
    public void attributeReplaced(ServletContextAttributeEvent scab) {     
        System.out.println("attributeReplaced scab");  
    }
    
    /** ************************************************************** 
     method: public void sessionCreated(HttpSessionEvent se) 
     CAPAS DE SESIONES 
     ************************************************************** */
    public void sessionCreated(HttpSessionEvent se) { 	
        // Each new session gets its own connection, which lives as long as the session does;
        // binding it under "Conexion" also triggers the session attributeAdded callback below.
        Connection con = new Conexion("Ventas").getConexion();
        se.getSession().setAttribute("Conexion", con);      
        System.out.println("*** conexion creada ***");
        System.out.println("sessionCreated se");  
    }
    
    /** ************************************************************** 
     method: public void sessionDestroyed(HttpSessionEvent se) 
     CAPAS DE SESIONES 
     ************************************************************** */
    public void sessionDestroyed(HttpSessionEvent se) { 
        System.out.println("*** CO\u00d1O CUANDO MUERE LA SESION??? ***"); 
        // Reads back the connection stored by sessionCreated; if the attribute is missing the
        // value is null, close() fails, and the catch prints the error message instead of
        // throwing.
        Connection con = (Connection) se.getSession().getAttribute("Conexion");
        System.out.println("valor de con en sessionDestroyed"+con);
        try {
                    con.close(); 
                    System.out.println("*** se cerro la conexion ***");
        }    
        catch (Exception ex) {                                                     
                System.out.println("*** error cerrando la conexion ***");
        }
        System.out.println("sessionDestroyed se");  
    }
    
    /** ************************************************************** 
     method: public void attributeAdded(HttpSessionBindingEvent se) 
     CAPAS DE SESIONES 
     ************************************************************** */
    public void attributeAdded(HttpSessionBindingEvent se) {        
        // Only this session attribute callback prints the attribute name; removing or replacing a
        // session attribute, "Conexion" included, closes nothing.
        System.out.println("attributeAdded "+se.getName());          
    }
    
    /** ************************************************************** 
     method: public void attributeRemoved(HttpSessionBindingEvent se) 
     CAPAS DE SESIONES 
     ************************************************************** */
    public void attributeRemoved(HttpSessionBindingEvent se) {        
        System.out.println("attributeRemoved se");         
    }
    
    /** ************************************************************** 
     method: public void attributeReplaced(HttpSessionBindingEvent se) 
     CAPAS DE SESIONES 
     ************************************************************** */
    public void attributeReplaced(HttpSessionBindingEvent se) { 
        System.out.println("attributeReplaced se"); 
    }     
}
