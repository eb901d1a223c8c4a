/*
 * Authenticates a user of one application against Informix tables, enforces access rules, and
 * manages that user's password changes. A caller first sets the credentials (through the
 * constructor or setters) and the client address through setBaseIP, then opens a connection with
 * conexion or setCon. It then calls login_logus, which checks the stored hash and account state.
 * From there it either flags a required password change or runs inicio_sesion, updates the session
 * counters and logs the address through registrarIP. Password changes go through
 * procesarCambiopass, which validates the new password against parameter rows before CambiarPass
 * writes it. Fields such as ideus, salus, ncous and the shared Statement stm are filled by
 * login_logus and read by later calls, so those calls depend on it having run first.
 */
package com.ralretro.util;

import com.ralretro.secure.Md5;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class login {

    /**
     * Login name; every user-keyed query reads this field, except the methods that take their own
     * logus parameter.
     */
    private String logus;
    /**
     * Plain password as entered; login_logus hashes it with the stored salt for comparison, and
     * compararPassNuevo empties it after a successful check.
     */
    private String pasus;
    private String app;
    /**
     * Node id chosen by inicio_sesion and looked up by verificar_nodo.
     */
    private String nodo;
    private String perfil;
    private String ubapl;
    private String rpapl;
    /**
     * Open-session count as text, set by login_logus after a successful start and decremented by
     * cerrar_sesion; it must hold an integer before cerrar_sesion runs.
     */
    private String ncous;
    /**
     * Internal user id read by login_logus; generarPreguntaSecreta, comprobarPassActual,
     * consultarHistorial through compararPassNuevo, CambiarPass and registrarIP use it as a key,
     * so they need a prior login_logus.
     */
    private int ideus;
    private int codap;
    private String nombre_usuario;
    private Connection _con = null;
    String tSql = "";
    String tSqln = "";
    /**
     * Shared Statement for the login queries; fecha_actual and registrarIP replace it, while
     * verificar_red, verificar_nodo, inicio_sesion and passwordIncorrecto run on whatever it
     * holds, so it must already exist.
     */
    Statement stm = null;
    /**
     * Last statement built by ejecutar_update; each call closes the previous one before preparing
     * the next.
     */
    public PreparedStatement _stm;
    ResultSet tb = null;
    ResultSet tb2 = null;
    /**
     * Client address; verificar_red and registrarIP test whether it starts with the REDIN
     * parameter value, so it must be set before login_logus.
     */
    String baseIP;
    private boolean inicioS;
    /**
     * Failed-attempt count, loaded from intus before passwordIncorrecto increments and stores it.
     */
    private int intentos_sesion;
    private boolean logueado;
    /**
     * True when the stored camus flag forced the change; procesarCambiopass then skips the
     * current-password check.
     */
    private boolean cambio_camus;
    /**
     * Set when login_logus requires a password change, and later overwritten by procesarCambiopass
     * with CambiarPass's result.
     */
    private boolean activa_cambiopass;
    /**
     * False only when login_logus finds no sgpre002a row for the user, which also forces the
     * password-change flow.
     */
    private boolean pregunta_secreta;
    private String password_nuevo;
    private String password_viejo;
    private String password_confirmacion;
    private String respuesta;
    /**
     * Message from the last password check; it stays unchanged when a check ends through an
     * exception.
     */
    private String mensajes_pass;
    /**
     * Salt read at login; login and password-change hashes append Md5.encriptar of it to the
     * password before hashing again.
     */
    private String salus;
    /**
     * Stored password hash, set at login and refreshed by comprobarPassActual.
     */
    private String pass_n;
    /**
     * Filled in parallel by consultar_preguntas: preguntas holds question text, and respuestas
     * holds the idepr id at the same index.
     */
    ArrayList<String> preguntas;
    ArrayList<String> respuestas;

    // duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String escapar(String valor) {
        // A null value passes through unchanged, and concatenated into SQL it becomes the text
        // null.
        if (valor == null) {
            return null;
        }
        return valor.replace("'", "''");
    }

    public boolean isActiva_cambiopass() {
        return activa_cambiopass;
    }

    public void setActiva_cambiopass(boolean Activa_cambiopass) {
        this.activa_cambiopass = Activa_cambiopass;
    }

    public String getSalus() {
        return salus;
    }

    public void setSalus(String Salus) {
        this.salus = Salus;
    }

    public String getBaseIP() {
        return baseIP;
    }

    public ArrayList<String> getRespuestas() {
        return respuestas;
    }

    public void setBaseIP(String baseIP) {
        this.baseIP = baseIP;
    }

    public String getPassword_nuevo() {
        return password_nuevo;
    }

    public void setPassword_nuevo(String Password_nuevo) {
        this.password_nuevo = Password_nuevo;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String Respuesta) {
        this.respuesta = Respuesta;
    }

    public String getPassword_viejo() {
        return password_viejo;
    }

    public void setPassword_viejo(String Password_viejo) {
        this.password_viejo = Password_viejo;
    }

    public String getMensajes_pass() {
        return mensajes_pass;
    }

    public void setMensajes_pass(String Mensajes_pass) {
        this.mensajes_pass = Mensajes_pass;
    }

    public String getPassword_confirmacion() {
        return password_confirmacion;
    }

    public void setPassword_confirmacion(String Password_confirmacion) {
        this.password_confirmacion = Password_confirmacion;
    }

    public int getCodap() {
        return codap;
    }

    public void setCodapP(int _codap) {
        this.codap = _codap;
    }

    public String getUbapl() {
        return ubapl;
    }

    public void setUbapl(String Ubapl) {
        this.ubapl = Ubapl;
    }

    public String getNcous() {
        return ncous;
    }

    public void setNcous(String Ncous) {
        this.ncous = Ncous;
    }

    public String getRpapl() {
        return rpapl;
    }

    public void setRpapl(String Rpapl) {
        this.rpapl = Rpapl;
    }

    public int getIdeus() {
        return ideus;
    }

    public void setIdeus(int Ideus) {
        this.ideus = Ideus;
    }

    public boolean isLogueado() {
        return logueado;
    }

    public void setLogueado(boolean logueado) {
        this.logueado = logueado;
    }

    public boolean isCambio_camus() {
        return cambio_camus;
    }

    public void setCambio_camus(boolean Cambio_camus) {
        this.cambio_camus = Cambio_camus;
    }

    public boolean isPregunta_secreta() {
        return pregunta_secreta;
    }

    public void setPregunta_secreta(boolean Pregunta_secreta) {
        this.pregunta_secreta = Pregunta_secreta;
    }

    public Connection getCon() {
        return _con;
    }

    /**
     * Lets a caller supply an already open connection instead of calling conexion.
     */
    public void setCon(Connection _con) {
        this._con = _con;
    }

    public String getNombre_usuario() {
        return nombre_usuario;
    }

    public void setNombre_usuario(String _nombre_usuario) {
        this.nombre_usuario = _nombre_usuario;
    }

    /**
     * Loads the Informix driver and opens _con using the system properties fenix.servidor,
     * fenix.login.usuario and fenix.login.clave, with port, database and server name fixed in the
     * URL. A missing driver class is only logged, and the connection attempt still runs. A
     * connection error is logged and rethrown, and every query method needs _con.
     */
    public void conexion() throws SQLException {
        try {
            Class.forName("com.informix.jdbc.IfxDriver");
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            _con = DriverManager.getConnection("jdbc:informix-sqli://" + System.getProperty("fenix.servidor") + ":1526/fenix_seg:informixserver=fenix_prue;", System.getProperty("fenix.login.usuario"), System.getProperty("fenix.login.clave"));
        } catch (SQLException ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getpasus() {
        return pasus;
    }

    public void setpasus(String pasus) {
        this.pasus = pasus;
    }

    public String getlogus() {
        return logus;
    }

    public void setlogus(String logus) {
        this.logus = logus;
    }

    /**
     * Sets the credentials and the application short name, which login_logus and verificar_nodo
     * match against nemap.
     */
    public login(String _logus, String _pasus, String _app) {
        logus = _logus;
        pasus = _pasus;
        app = _app;
    }

    public login() {
    }

    /**
     * Reads the current date from the database server, so expiry checks use server time rather
     * than the JVM clock. Filtering Systables to Tabid 1 makes the query return a single row.
     * Returns null if the query fails or yields no row.
     */
    public Date fecha_actual() {
        Date currentDate = null;
        try {
            // Assigns a new Statement to stm; in login_logus the result set tb stays on the
            // earlier Statement, so the later queries through stm do not close it, as re-executing
            // a JDBC Statement would.
            stm = _con.createStatement();
            ResultSet rs2 = null;

            String consulta;

            consulta = "SELECT CURRENT FROM Systables WHERE Tabid = 1";

            rs2 = stm.executeQuery(consulta);
            if (rs2.next()) {
                // getDate drops the time part and yields a java.sql.Date whose toString is
                // yyyy-MM-dd, the form diferencia_dias and CambiarPass parse.
                currentDate = rs2.getDate(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
        }
        return currentDate;
    }

    /**
     * Returns the day count from us to act, positive when act is later, by parsing each date's
     * toString with the yyyy-MM-dd pattern and summing year lengths; both arguments must print in
     * that form, as java.sql.Date does.
     */
    public int diferencia_dias(Date us, Date act) {


        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Date ini = null;
        try {
            ini = day.parse(us.toString());
        } catch (ParseException ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
        }
        Date fin = null;
        try {
            fin = day.parse(act.toString());
        } catch (ParseException ex) {
        }

        GregorianCalendar date1 = new GregorianCalendar();
        date1.setTime(ini);

        GregorianCalendar date2 = new GregorianCalendar();
        date2.setTime(fin);

        // When act lies in an earlier year, the arguments are swapped and the sign flipped, so the
        // loop below only runs forward.
        int diff = date2.get(Calendar.YEAR) - date1.get(Calendar.YEAR);
        if (diff < 0) {
            return -diferencia_dias(act, us);
        }
        GregorianCalendar dateTemp = (GregorianCalendar) date1.clone();
        int sum = 0;
        // Adds 365 or 366 for each year crossed, based on the year dateTemp is in at that step.
        // Example: us at day 360 of a common year and act at day 5 of the next give diff 1, sum
        // 365, and a result of 365 + 5 - 360 = 10.
        for (int i = 0; i < diff; i++) {
            sum += dateTemp.isLeapYear(dateTemp.get(Calendar.YEAR)) ? 366 : 365;
            dateTemp.add(Calendar.YEAR, 1);
        }
        // Within one year diff is 0, and the result is the plain day-of-year difference, which can
        // be negative.
        int numeroCorrectoDias = sum + date2.get(Calendar.DAY_OF_YEAR) - date1.get(Calendar.DAY_OF_YEAR);
        return numeroCorrectoDias;
    }

    /**
     * Decides whether the user may connect from baseIP's network: REDIN's valpa is a prefix that
     * marks internal addresses, redint "1" allows internal ones and redext "1" allows external
     * ones. Returns false on SQL errors.
     */
    public boolean verificar_red(String redint, String redext) {
        boolean acceso = false;
        String parIP = "";
        String tsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='REDIN'").toString();

        ResultSet base = null;

        try {
            base = stm.executeQuery(tsql);
            if (base.next()) {
                parIP = base.getString("valpa");
            }
            // With no REDIN row, parIP stays empty and every address starts with it, so all
            // clients count as internal.
            if (redint.equals("1") && baseIP.startsWith(parIP)) {
                acceso = true;
            } else if (redext.equals("1") && !baseIP.startsWith(parIP)) {
                acceso = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
        }
        return acceso;
    }

    /**
     * Returns 1 when any idend reached through the user's sgusu002a rows for app and sgper003a by
     * codco equals nodo, and 0 otherwise or on SQL errors. Overwrites the shared tSqln and tb2.
     */
    public int verificar_nodo(String nodo) {
        int band = 0;
        try {

            tSqln = "select idend from sgusu001m u,sgusu002a c,sgapl001m a,sgper003a n where u.logus='" + escapar(logus) + "' and a.nemap='" + escapar(app) + "' and c.ideus=u.ideus and c.codap=a.codap and n.codco=c.codco";


            tb2 = stm.executeQuery(tSqln);

            while (tb2.next()) {
                if (tb2.getString("idend").equals(nodo)) {
                    band = 1;
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
        }
        return band;
    }

    /**
     * Picks the access node, then applies the node and network checks; ncous is the open-session
     * count read in login_logus, and nspus, when present and non-zero, caps it. Returns false on
     * any denial or SQL error.
     */
    public boolean inicio_sesion(String nspus, String ncous, String ainco, String aexco) {
        boolean permitido = false;
        // A null or zero nspus skips the session-count check; a non-numeric value throws
        // NumberFormatException, which the inner handler in login_logus catches.
        if (nspus == null || Integer.parseInt(nspus) == 0) {
            try {
                tSqln = "execute procedure fng_obteneridend()";
                tb2 = stm.executeQuery(tSqln);
                tb2.next();
                nodo = tb2.getString(1);//obtiene el idend del nodo de acceso   
                // tb2 is closed before verificar_nodo reuses that field and stm.
                tb2.close();
                // A node id of "0" ends the check with permitido false.
                if (!nodo.equals("0")) {
                    if (verificar_nodo(nodo) == 1) {//verifica si puede acceder a la aplicacion desde este nodo                    
                        System.out.println("Entrada permitida");
                        permitido = verificar_red(ainco, aexco);
                    } else {
                        System.out.println("No puede acceder a la aplicacion desde este nodo");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // A start needs ncous strictly below nspus; for example nspus "3" allows it while
            // ncous is 0, 1 or 2.
            if (Integer.parseInt(ncous) < Integer.parseInt(nspus)) {
                try {
                    tSqln = "execute procedure fng_obteneridend()";
                    tb2 = stm.executeQuery(tSqln);
                    tb2.next();
                    // In this branch the procedure's value is transformed before the lookup: 4
                    // becomes 4*100+100 = 500, and verificar_nodo searches for 500.
                    nodo = String.valueOf(Integer.parseInt(tb2.getString(1)) * 100 + 100);
                    tb2.close();
                    if (!nodo.equals("0")) {
                        if (verificar_nodo(nodo) == 1) {//verifica si puede acceder a la aplicacion desde este nodo                                                
                            System.out.println("Entrada permitida");
                            permitido = verificar_red(ainco, aexco);
                        } else {
                            System.out.println("No puede acceder a la aplicacion desde este nodo");
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                System.out.println("tiene mas sesiones abiertas de las permitidas!");
            }

        }
        return permitido;
    }

    /**
     * Records a failed password: reads INTPE as the attempt limit, stores the incremented count in
     * intus, and sets estus to 'P' once the count reaches the limit. Outcome messages go only to
     * standard output.
     */
    public void passwordIncorrecto(String estus) {
        int numIS = 0;
        ResultSet intentos = null;
        String tsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='INTPE'").toString();
        int update = 0;
        try {
            intentos = stm.executeQuery(tsql);
            if (intentos.next()) {
                // Without an INTPE row numIS stays 0, so the first failure already meets the
                // limit.
                numIS = Integer.parseInt(intentos.getString("valpa"));
            }
            // intentos_sesion must already hold the stored intus; login_logus loads it before
            // calling here.
            intentos_sesion++;
            tsql = new StringBuffer("update sgusu001m set intus=").append(intentos_sesion).append(" where logus='").append(escapar(logus)).append("'").toString();
            ejecutar_update(tsql);
            // Example: intus 2 and INTPE 3 give a count of 3, and 3 >= 3, so estus becomes 'P'; a
            // user already at 'P' only gets the count raised.
            if ((intentos_sesion >= numIS) && !(estus.equals("P"))) {
                tsql = new StringBuffer("update sgusu001m set estus='P' where logus='").append(escapar(logus)).append("'").toString();
                ejecutar_update(tsql);
                System.out.println("Ha excedido el numero de intentos permitidos. Usuario Bloqueado");
            } else {
                if (estus.equals("P")) {
                    System.out.println("Usuario Bloqueado");
                } else {
                    System.out.println("Password Incorrecto");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs one SQL write through a fresh PreparedStatement kept in _stm, committing at once when
     * auto-commit is off, so each call stands as its own transaction. Errors are logged and
     * rethrown.
     */
    public void ejecutar_update(String sql) throws SQLException {
        try {
            if (_stm != null) {
                _stm.close();
                _stm = null;
            }
            _stm = this._con.prepareStatement(sql);
            _stm.executeUpdate();
            if (!_con.getAutoCommit()) {
                _con.commit();
            }
        } catch (Exception ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Logs baseIP in sgusu003l under type 'I' when it starts with the REDIN prefix and 'E'
     * otherwise, but only when it differs from the newest row of that type for the user. Returns
     * false on SQL errors, and needs baseIP already set.
     */
    public boolean registrarIP() {
        boolean operacionExitosa = true;
        String parIP = "";
        String ultimaIP = "";
        ResultSet base = null;
        ResultSet base2 = null;
        try {
            // Closing the old stm also closes any result set still open on it.
            if (stm != null) {
                stm.close();
            }
            stm = _con.createStatement();

            String tsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='REDIN'").toString();
            base = stm.executeQuery(tsql);
            if (base.next()) {
                parIP = base.getString("valpa");
            }
            if (baseIP.startsWith(parIP)) {
                String tsql2 = new StringBuffer("select l.ipnus,l.ideus,u.logus from sgusu003l l,sgusu001m u where l.ideus=u.ideus and u.logus='").append(escapar(logus)).append("' and tipus='I' order by l.fhmod desc").toString();
                base2 = stm.executeQuery(tsql2);
                // Rows come newest first by fhmod, so only the latest address of this type is
                // compared, and that row supplies ideus for the insert.
                if (base2.next()) {
                    if (!baseIP.equals(base2.getString("ipnus"))) {
                        String usql = "";
                        usql = new StringBuffer("insert into sgusu003l(ideus,idaus,ipnus,tipus,cusua) values(").append(base2.getString("ideus")).append(",0,'").append(escapar(baseIP)).append("','I','").append(escapar(logus)).append("')").toString();
                        System.out.println(usql);
                        this.ejecutar_update(usql);
                    }
                } else {
                    String usql = "";
                    // With no earlier row, the field ideus loaded by login_logus supplies the user
                    // id.
                    usql = new StringBuffer("insert into sgusu003l(ideus,idaus,ipnus,tipus,cusua) values(").append(ideus).append(",0,'").append(escapar(baseIP)).append("','I','").append(escapar(logus)).append("')").toString();
                    this.ejecutar_update(usql);
                }
            } else {
                String tsql2 = new StringBuffer("select l.ipnus,l.ideus,u.logus from sgusu003l l,sgusu001m u where l.ideus=u.ideus and u.logus='").append(escapar(logus)).append("' and tipus='E' order by l.fhmod desc").toString();
                base2 = stm.executeQuery(tsql2);
                if (base2.next()) {
                    if (!baseIP.equals(base2.getString("ipnus"))) {
                        String usql = "";
                        usql = new StringBuffer("insert into sgusu003l(ideus,idaus,ipnus,tipus,cusua) values(").append(base2.getString("ideus")).append(",0,'").append(escapar(baseIP)).append("','E','").append(escapar(logus)).append("')").toString();
                        this.ejecutar_update(usql);
                    }

                } else {
                    String usql = "";
                    usql = new StringBuffer("insert into sgusu003l(ideus,idaus,ipnus,tipus,cusua) values(").append(ideus).append(",0,'").append(escapar(baseIP)).append("','E','").append(escapar(logus)).append("')").toString();
                    this.ejecutar_update(usql);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
            operacionExitosa = false;
            try {
                if (base2 != null) {
                    base2.close();
                }
            } catch (SQLException ex1) {
            }
        }
        return operacionExitosa;
    }

    /**
     * Main login. With non-empty logus and pasus, it loads the user's row for app and compares the
     * stored pasus with Md5.encriptar(pasus + Md5.encriptar(salus)). It then routes by
     * secret-question presence, estus, staco and password expiry. Results are left in logueado,
     * activa_cambiopass, cambio_camus and pregunta_secreta; a null logus or pasus throws
     * NullPointerException.
     */
    public void login_logus() {
        // Starts true; only a missing sgpre002a row clears it.
        pregunta_secreta = true;
        if (logus.equals("") || pasus.equals("")) {
            if (logus.equals("")) {
                System.out.println("ingrese logus");
            } else {
                System.out.println("ingrese pass");
            }
        } else {
            try {
                //aqui se verifica el password de aplicacion
                stm = _con.createStatement();
                tSql = "select * from sgusu001m u,sgusu002a c,sgapl001m a where u.logus='" + escapar(logus) + "' and a.nemap='" + escapar(app) + "' and c.ideus=u.ideus and c.codap=a.codap";
                tb = stm.executeQuery(tSql);
                // When no user/app row matches, every flag except pregunta_secreta keeps its
                // previous value.
                if (tb.next()) {
                    try {
                        // These fields are set before the password comparison, so they hold the
                        // user's values even after a failed attempt.
                        ideus = Integer.parseInt(tb.getString("ideus"));
                        ubapl = tb.getString("urlap");
                        rpapl = tb.getString("repap");
                        codap = Integer.parseInt(tb.getString("codap"));
                        nombre_usuario = tb.getString("nomus").trim() + " " + tb.getString("apeus").trim();
                        salus = tb.getString("salus");

                        if (tb.getString("pasus").equals(Md5.encriptar(pasus + Md5.encriptar(tb.getString("salus"))))) {
                            pass_n=tb.getString("pasus");
                            Statement stmp = _con.createStatement();
                            String pSql = "Select First 1 * from sgpre002a where ideus=" + ideus;
                            ResultSet pr = stmp.executeQuery(pSql);
                            // The user needs at least one secret-question row; without one, the
                            // change flow is forced with pregunta_secreta false.
                            if (pr.next()) {
                                stmp.close();
                                if (tb.getString("Estus").equals("A")) {//el usuario se encuentra activo
                                    if (!tb.getString("staco").equals("B")) {//verifica si el usuario esta con configuracion bloqueada
                                        Date fecha_us = tb.getDate("nfmus");
                                        Date fecha_act = fecha_actual();

                                        System.out.println("Fecha Cambio:" + fecha_us);
                                        System.out.println("Fecha Actual:" + fecha_act);
                                        // Days from today to nfmus: a date five days ahead gives
                                        // 5, today gives 0 and a past date gives a negative
                                        // number; 0 or less forces a change.
                                        int dif_dias = diferencia_dias(fecha_act, fecha_us);

                                        System.out.println("Diferencia de Dias para bloquear" + dif_dias);
                                        // camus "1" forces a change whatever the date;
                                        // cambio_camus records whether that flag was the cause.
                                        if (tb.getString("camus").equals("1") || dif_dias <= 0) {
                                            System.out.println("Debe Cambiar Password");
                                            if (tb.getString("camus").equals("1")) {
                                                cambio_camus = true;
                                            } else {
                                                cambio_camus = false;
                                            }
                                            activa_cambiopass = true;
                                        } else {
                                            // Session counters are written only after
                                            // inicio_sesion allows the start.
                                            inicioS = inicio_sesion(tb.getString("nspus"), tb.getString("ncous"), tb.getString("ainco"), tb.getString("aexco"));
                                            if (inicioS) {
                                                System.out.println("si ingreso");
                                                String usql = "";
                                                // Stores ncous one above the value read, resets
                                                // intus and nicus to 0, and sets conus to '1'.
                                                usql = new StringBuffer("update sgusu001m set ncous=").append((Integer.parseInt(tb.getString("ncous")) + 1)).append(", intus=0,").append(" conus='1',nicus=0").append(" where logus='").append(escapar(logus)).append("'").toString();
                                                this.ejecutar_update(usql);
                                                logueado = true;
                                                // Keeps the raised count so cerrar_sesion can
                                                // decrement it.
                                                ncous = String.valueOf(Integer.parseInt(tb.getString("ncous")) + 1);
                                                if (registrarIP()) {
                                                    System.out.println("se registro la ip");
                                                }
                                            }
                                        }
                                        System.err.println("PERFECTO USUARIO");
                                    } else {
                                        System.out.println("el usuario se encuentra con configuracion bloqueada");
                                    }
                                } else {
                                    // A 'P' user with camus "1" and a correct password is routed
                                    // to the change flow, and CambiarPass sets estus back to 'A'.
                                    if (tb.getString("Estus").equals("P")) {//el usuario se encuentra bloqueado
                                        if (tb.getString("camus").equals("1")) {
                                            System.out.println("Debe Cambiar Password");
                                            cambio_camus = true;
                                            activa_cambiopass = true;
                                        } else {
                                            cambio_camus = false;
                                        }
                                    } else {
                                        System.out.println("el usuario se encuentra en estado inactivo");
                                    }
                                }
                            } else {
                                stmp.close();
                                pregunta_secreta = false;
                                activa_cambiopass = true;
                                cambio_camus = true;
                            }
                        } else {
                            // A wrong password loads intus into intentos_sesion before
                            // passwordIncorrecto raises it.
                            intentos_sesion = Integer.parseInt(tb.getString("intus"));
                            passwordIncorrecto(tb.getString("estus"));
                        }
                    } catch (Exception ex) {
                        // Any runtime error in the steps above, such as failed number parsing, is
                        // logged here and ends the attempt.
                        Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            } catch (SQLException ex) {
                Logger.getLogger(login.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Lists every question text in sgpre001m and keeps the matching ids in respuestas; SQL errors
     * are swallowed, and whatever was read so far is returned.
     */
    public ArrayList<String> consultar_preguntas() {
        preguntas = new ArrayList<String>();
        respuestas = new ArrayList<String>();
        try {
            Statement pstm = _con.createStatement();
            String ptsql = "select * from sgpre001m";
            ResultSet ptb = pstm.executeQuery(ptsql);
            while (ptb.next()) {
                preguntas.add(ptb.getString("prepr"));
                respuestas.add(ptb.getString("idepr"));
            }
            pstm.close();
        } catch (SQLException ex) {
        }
        return preguntas;
    }

    /**
     * Returns the user's question text: the last row if several match, "" if none match, and
     * "ERROR" on SQL failure.
     */
    public String consultar_pregunta_usuario(String logus) {
        String preg = "";
        try {
            Statement pstm = _con.createStatement();
            String ptsql = "SELECT prepr FROM sgpre001m p,sgpre002a r,sgusu001m u where p.idepr=r.idepr and u.ideus=r.ideus and u.logus='" + escapar(logus) + "'";
            ResultSet ptb = pstm.executeQuery(ptsql);
            while (ptb.next()) {
                preg = ptb.getString("prepr");
            }
            pstm.close();
        } catch (SQLException ex) {
            preg = "ERROR";
        }
        return preg;
    }

    /**
     * Returns the stored answer respr the same way, except that SQL failure gives "".
     */
    public String consultar_respuesta_usuario(String logus) {
        String preg = "";
        try {
            Statement pstm = _con.createStatement();
            String ptsql = "SELECT respr FROM sgpre001m p,sgpre002a r,sgusu001m u where p.idepr=r.idepr and u.ideus=r.ideus and u.logus='" + escapar(logus) + "'";
            ResultSet ptb = pstm.executeQuery(ptsql);
            while (ptb.next()) {
                preg = ptb.getString("respr");
            }
        } catch (SQLException ex) {
        }
        return preg;
    }

    /**
     * True only when the user's nicus is below MAXIC. A failure of either query, or a missing
     * MAXIC (left at 0), gives false. Example: MAXIC 3 with nicus 2 gives true, and nicus 3 gives
     * false. nicus is raised by aumentar_nicus and reset by a successful login.
     */
    public boolean maximo_permitido(String logus) {
        int MAXIC = 0;
        int nicus = 0;
        try {
            Statement vstm = _con.createStatement();
            String vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='MAXIC'").toString();
            ResultSet vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                MAXIC = Integer.parseInt(vtb.getString("valpa"));
            }
        } catch (SQLException ex) {
            System.out.println("no se pudo consultar MAXIC");
            return false;
        }
        try {
            Statement vstm = _con.createStatement();
            String vtsql = "select nicus from sgusu001m where logus='" + escapar(logus) + "'";
            ResultSet vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                nicus = Integer.parseInt(vtb.getString("nicus"));
            }
        } catch (SQLException ex) {
            System.out.println("no se pudo consultar nicus");
            return false;
        }
        if (nicus < MAXIC) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the field respuesta under question id idpr for the user; relies on ideus and logus
     * from login_logus.
     */
    public void generarPreguntaSecreta(int idpr) throws SQLException {
        String usql = "insert into sgpre002a(idepr,cusua,cusuc,respr,ideus) values(" + idpr + ",'" + escapar(logus) + "','" + escapar(logus) + "','" + escapar(respuesta) + "'," + ideus + ")";
        this.ejecutar_update(usql);
    }

    /**
     * Decrements ncous and writes it back, setting conus to '0' only when no sessions remain: "2"
     * becomes "1" with conus '1', and "1" becomes "0" with conus '0'. Needs ncous from a
     * successful login.
     */
    public void cerrar_sesion() throws SQLException {
        logueado = false;
        System.out.println("Cerro sesion");
        ncous = String.valueOf(Integer.parseInt(ncous) - 1);
        String conus;
        if (ncous.compareTo("0") == 0) {
            conus = "0";
        } else {
            conus = "1";
        }
        String usql = "";
        usql = new StringBuffer("update sgusu001m set ncous=").append(ncous).append(", conus='").append(conus).append("'").append(" where logus='").append(escapar(logus)).append("'").toString();
        this.ejecutar_update(usql);
    }

    /**
     * Validates password_nuevo in a fixed order: confirmation match, reuse against the last NPPER
     * history hashes, PSLON minimum length, the PSMAY and PSNUM counts, then the PSLPA word list.
     * It stops at the first failure with mensajes_pass set. Missing parameter rows leave the
     * limits at 0, any exception returns false, and on success pasus is emptied.
     */
    public boolean compararPassNuevo() {

        int NPPER = 0, PSLON = 0, PSMAY = 0, PSNUM = 0;
        String PSLPA = "", PSCOR = "", PSCMA = "";

        if (!password_nuevo.equals(password_confirmacion)) {
            System.err.println("Password no coinciden");
            mensajes_pass = "Password no coinciden";
            return false;
        }


        // NUMERO DE CONTRASEÑAS NO REPETIDAS

        try {
            Statement vstm = _con.createStatement();
            String vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='NPPER'").toString();
            ResultSet vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                NPPER = Integer.parseInt(vtb.getString("valpa"));
            }

            vtb.close();
            vstm.close();

            // An NPPER of 0 or a missing row skips the history check.
            if (NPPER > 0) {
                ArrayList<String> listaPass = consultarHistorial(ideus, NPPER);
                Iterator<String> it = listaPass.iterator();
                String Ppas;
                while (it.hasNext()) {
                    Ppas = it.next();
                    try {
                        // Hashes the candidate with the current salus; it can match history
                        // entries because CambiarPass stores the same form with the same salus.
                        if (Ppas.equals(Md5.encriptar(password_nuevo.concat(Md5.encriptar(salus))))) {
                            mensajes_pass = "El password se encuentra entre las uttimas " + NPPER + " utilizadas";
                            return false;
                        }
                    } catch (Exception ex) {
                        System.err.println("No se pudo verificar el contraseña.");
                        return false;
                    }
                }

            }


        } catch (Exception e) {
            return false;
        }

        try {
            Statement vstm = _con.createStatement();
            String vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='PSLON'").toString();
            ResultSet vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                PSLON = Integer.parseInt(vtb.getString("valpa"));
            }

            if (password_nuevo.length() < PSLON) {
                mensajes_pass = "Contraseña debe contener mínimo " + PSLON + " caracteres";
                return false;
            }

            vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='PSMAY'").toString();
            vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                PSMAY = Integer.parseInt(vtb.getString("valpa"));
            }

            // The third argument selects the rule; a failure with 0 is reported as too few
            // uppercase letters, and with 1 as too few digits.
            if (!CheckString.examinarRegla(password_nuevo, PSMAY, 0)) {
                mensajes_pass = "Contraseña debe contener mínimo " + PSMAY + " letras mayúsculas.";
                return false;
            }

            vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='PSNUM'").toString();
            vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                PSNUM = Integer.parseInt(vtb.getString("valpa"));
            }

            if (!CheckString.examinarRegla(password_nuevo, PSNUM, 1)) {
                mensajes_pass = "Contraseña debe contener mínimo " + PSNUM + " caracteres numéricos.";
                return false;
            }

            vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='PSLPA'").toString();
            vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                PSLPA = vtb.getString("valpa");
            }

            vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='PSCOR'").toString();
            vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                PSCOR = vtb.getString("valpa");
            }

            vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='PSCMA'").toString();
            vtb = vstm.executeQuery(vtsql);
            if (vtb.next()) {
                PSCMA = vtb.getString("valpa");
            }

            // examinarArray gets the PSLPA list plus two flags that are true only when PSCMA and
            // PSCOR equal "1"; a true result rejects the password.
            if (CheckString.examinarArray(PSLPA, password_nuevo, (PSCMA.equals("1")), PSCOR.equals("1"))) {
                mensajes_pass = "Contraseña contiene palabras no permitidas.";
                return false;
            }


        } catch (Exception e) {
            return false;
        }

        System.out.println(mensajes_pass);
        this.pasus = "";
        return true;
    }

    /**
     * Changes the password only when compararPassNuevo passes and either cambio_camus is set or
     * the old password checks out. Short-circuit evaluation runs comprobarPassActual only when
     * needed, and activa_cambiopass ends true only if CambiarPass succeeds.
     */
    public void procesarCambiopass() throws SQLException {
        if (compararPassNuevo() && (cambio_camus || comprobarPassActual())) {
            activa_cambiopass = CambiarPass();
        } else {
            activa_cambiopass = false;
        }
    }

    /**
     * Reloads the stored hash for ideus into pass_n and compares it with the hash built from
     * password_viejo and salus. If the query fails, pass_n keeps its earlier value; any exception
     * gives false.
     */
    public boolean comprobarPassActual() {

        try {
            StringBuffer sentencia = new StringBuffer("SELECT pasus ").append(" FROM sgusu001m s WHERE s.ideus =").append(ideus);
            Statement hstm = _con.createStatement();
            try {
                ResultSet htb = hstm.executeQuery(sentencia.toString());
                while (htb.next()) {
                    pass_n=htb.getString("pasus");
                }
            } catch (Exception e) {
                System.err.println("ERROR: No se pudo consultar el pass del usuario");
            }
            hstm.close();

            if (!pass_n.equals(Md5.encriptar(password_viejo + Md5.encriptar(salus)))) {
                mensajes_pass = "Password Actual Incorrecto";
                return false;
            }
            mensajes_pass = "";
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Returns up to _NPPER stored hashes from Sglog002l, newest first by fhmod. Query errors are
     * printed and rethrown.
     */
    public ArrayList<String> consultarHistorial(Integer _ideus, int _NPPER) throws SQLException {

        ArrayList<String> historicoPass = new ArrayList<String>();
        StringBuffer sentencia = new StringBuffer("SELECT First ").append(_NPPER).append(" * FROM Sglog002l s WHERE s.ideus =").append(_ideus).append(" ORDER BY s.fhmod DESC");
        Statement hstm = _con.createStatement();
        try {
            ResultSet htb = hstm.executeQuery(sentencia.toString());
            while (htb.next()) {
                historicoPass.add(htb.getString("pasus"));
            }
        } catch (Exception e) {
            System.err.println("ERROR: No se pudo consultar el historio de contraseñas");
            throw e;
        }
        hstm.close();

        return historicoPass;
    }

    /**
     * Raises nicus by one in the database; maximo_permitido compares it with MAXIC.
     */
    public void aumentar_nicus(String logus) throws SQLException {
        String sql = "update sgusu001m set nicus=nicus+1 where logus='" + escapar(logus) + "'";
        this.ejecutar_update(sql);
    }

    /**
     * Returns ideus as text, or "" when logus matches no row.
     */
    public String retornar_ideus(String logus) throws SQLException {
        Statement vstm = _con.createStatement();
        String vtsql = "select ideus from sgusu001m where logus='" + escapar(logus) + "'";
        ResultSet vtb = vstm.executeQuery(vtsql);
        if (vtb.next()) {
            return vtb.getString("ideus");
        }
        return "";
    }

    /**
     * Returns salus the same way, or "" when logus matches no row.
     */
    public String retornar_salus(String logus) throws SQLException {
        Statement vstm = _con.createStatement();
        String vtsql = "select salus from sgusu001m where logus='" + escapar(logus) + "'";
        ResultSet vtb = vstm.executeQuery(vtsql);
        if (vtb.next()) {
            return vtb.getString("salus");
        }
        return "";
    }

    /**
     * Writes the hash of password_nuevo with the current salus, resets camus, estus to 'A' and
     * intus, sets nfmus to today plus DMPAS days, and adds the hash to sglog002l for the history
     * check. Returns false if any step after the DMPAS lookup fails; errors in that lookup
     * propagate as SQLException.
     */
    public boolean CambiarPass() throws SQLException {
        int DMPAS = 0;
        boolean exito = false;
        Statement vstm = _con.createStatement();
        String vtsql = new StringBuffer("select p.codpa,p.despa,p.valpa from tgpar001m g join tgpar002d p on(g.codpp=p.codpp) ").append("and p.codpa='DMPAS'").toString();
        ResultSet vtb = vstm.executeQuery(vtsql);
        if (vtb.next()) {
            DMPAS = Integer.parseInt(vtb.getString("valpa"));
        }
        vstm.close();
        try {

            jbVarios funciones = new jbVarios();
            Date nfmus;
            SimpleDateFormat formato;
            String date;
            // A DMPAS of 0, negative or missing uses the 10950-day span; for example, DMPAS 90
            // sets nfmus 90 days after the server's date.
            if (DMPAS > 0) {
                //si la duracion de la contraseña es de DMPAS días entonces
                System.err.println("FECHA; " + funciones.stringToFecha(funciones.SumarFecha(fecha_actual().toString(), DMPAS, "yyyy-MM-dd"), "yyyy-MM-dd"));
                nfmus = funciones.stringToFecha(funciones.SumarFecha(fecha_actual().toString(), DMPAS, "yyyy-MM-dd"), "yyyy-MM-dd");
                formato = new SimpleDateFormat("yyyy-MM-dd");
                date = formato.format(nfmus);
            } else {
                //Si la duración de la contraseña es hasta que no la cambie entonces
                //la contraseña dura 10950 días (unos treinta años)
                System.err.println("FECHA; " + funciones.stringToFecha(funciones.SumarFecha(fecha_actual().toString(), 10950, "yyyy-MM-dd"), "yyyy-MM-dd"));
                nfmus = funciones.stringToFecha(funciones.SumarFecha(fecha_actual().toString(), 10950, "yyyy-MM-dd"), "yyyy-MM-dd");
                formato = new SimpleDateFormat("yyyy-MM-dd");
                date = formato.format(nfmus);
            }


            // The update and the history insert are separate ejecutar_update calls, each committed
            // on its own, so a failed insert leaves the updated user row in place.
            try {
                // The user row is selected by ideus here, not by logus.
                String usql = "update sgusu001m set camus=0, pasus='" + Md5.encriptar(password_nuevo.concat(Md5.encriptar(salus))) + "', estus='A', intus=0, nfmus='" + date + "' where ideus=" + ideus;
                this.ejecutar_update(usql);
                String insertar = "insert into sglog002l(ideus,pasus,cusua) values(" + ideus + ",'" + Md5.encriptar(password_nuevo.concat(Md5.encriptar(salus))) + "','" + escapar(logus) + "')";

                this.ejecutar_update(insertar);
                exito = true;
                mensajes_pass = "Cambio Exitoso";
                System.out.println(mensajes_pass);
            } catch (Exception ex) {
                mensajes_pass = "Problemas con el cambio";
                System.out.println(mensajes_pass);
                exito = false;
            }

        } catch (Exception e) {
        }
        return exito;
    }
}
