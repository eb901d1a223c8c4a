/*
 * Builds SQL join text from the foreign keys recorded in the database's system catalog tables.
 * Tables arrive as rows of a String[][] holding an optional prefix, the table name and an alias
 * that may be empty. Relacionados finds the constraint linking a parent table to a child table,
 * and Obtener_pk and Obtener_fk turn that constraint into ordered key-column lists.
 * add_condiciones_natural and join pair those columns into equalities, then
 * Reemplazar_Tablas_Alias swaps names for aliases. Those calls leave their latest results in the
 * instance fields, overwriting earlier ones, and every catalog lookup needs the connection given
 * to the one-argument constructor.
 */
package com.ralretro.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SqlUtil {

    /**
     * Used by every catalog query. The no-argument constructor leaves it null, so such an instance
     * can only use Ordena_Tabla, the alias replacements and join_natural.
     */
    private Connection _con = null;
    /**
     * Key columns of the parent table from the latest lookup, as {colno, colname} pairs. The list
     * is replaced for each related pair processed.
     */
    List<String[]> datos_pk = new ArrayList<String[]>();
    /**
     * Foreign-key columns of the child table from the latest lookup, in the same {colno, colname}
     * shape, paired by position with datos_pk.
     */
    List<String[]> datos_fk = new ArrayList<String[]>();
    /**
     * Result of Relacionados with the first table as parent, or null. After a one-way match it may
     * be overwritten with Relacionadas2.
     */
    String[] Relacionadas;
    /**
     * Result of Relacionados in the reverse direction, with the second table as parent, or null.
     */
    String[] Relacionadas2;
    /**
     * Set by join when the caller's condition already contains one of the key equalities; join
     * then returns an empty string. It is reset to false at the start of each join call and left
     * for the caller to read afterwards.
     */
    public boolean saltar_join = false;

    public SqlUtil(Connection con) {
        this._con = con;
    }

    public SqlUtil() {
    }

    /**
     * Each row with a non-empty alias replaces its table name, read as a regular expression, at
     * every match in sql, taking the rows in order. Example: {"", "clientes", "c"} turns
     * "clientes.id_cli=facturas.cliente" into "c.id_cli=facturas.cliente". Matching is not limited
     * to whole words.
     */
    public String Reemplazar_Tablas_Alias(String[][] tablas, String sql) {
        for (int i = 0; i < tablas.length; i++) {
            // matriz [i][j] de tablas
            //1 columna con el nombre de la tabla
            //2 columna con el alias de la tabla
            // si hay alias se considera para el remplazo caso contrario no

            if (tablas[i][2].compareTo("") != 0) {
                sql = sql.replaceAll(tablas[i][1], tablas[i][2]);
            }
        }
        return sql;
    }

    /**
     * Splits a "name alias" text on single spaces into {name, alias}. Example: " facturas f "
     * gives {"facturas", "f"}, and "facturas" gives {"facturas", ""}. Words after the second are
     * ignored. Two spaces between the words give an empty alias, because split leaves an empty
     * element between them.
     */
    public String[] Ordena_Tabla(String Tabs) throws Exception {
        int tipo = 0;
        String[] Valores;
        String[] tablaF;
        tablaF = new String[2]; // La matriz tablaF solo puede contener la tabla y el alias de esta
        Tabs = Tabs.trim();
        Valores = Tabs.split(" ");
        tablaF[0] = Valores[0]; // a la primera posicion ubica la tabla 
        if (Valores.length == 1) {
            tablaF[1] = ""; // en caso de que no exista el alias no lo considera ya que solo existe la tabla
        } else {
            tablaF[1] = Valores[1]; // si existe alias de tabla este es considerado
        }
        return tablaF;
    }

    /**
     * Does the same replacement as Reemplazar_Tablas_Alias for one table. Here index 0 holds the
     * name and index 1 the alias, matching the array Ordena_Tabla returns.
     */
    public String Reemplazar_Tabla_Alias(String[] tabla, String sql) {
        if (tabla[1].compareTo("") != 0) {
            sql = sql.replaceAll(tabla[0], tabla[1]);
        }
        return sql;
    }

    /**
     * Looks in one direction only: Tabla1 must be the referenced (parent) table and Tabla2 the
     * referencing (child) table, so callers query both orders. Returns {parent tabid, parent name,
     * child tabid, child name, constraint id, constraint name} as strings from the first row whose
     * constraint name is not blank, or null when no row qualifies.
     */
    public String[] Relacionados(String Tabla1, String Tabla2) throws SQLException {
        ResultSet tb = null;
        String[] datos = new String[6];

        StringBuffer consulta = new StringBuffer("select padre.tabid PadreID, padre.tabname Padre, hijo.tabid HijoID, hijo.tabname hijo, pr.constrid, cr.constrname");
        consulta.append(" from systables padre, systables hijo, sysreferences pr, sysconstraints cr");
        consulta.append(" where padre.tabid = pr.ptabid and pr.constrid = cr.constrid and cr.tabid = hijo.tabid and padre.tabname =?");
        consulta.append(" and hijo.tabname = ?");
        consulta.append(" order by padre.tabid");
        PreparedStatement stm = _con.prepareStatement(consulta.toString());
        stm.setString(1, Tabla1);
        stm.setString(2, Tabla2);

        tb = stm.executeQuery();
        while (tb.next()) {
            // Rows with a blank constraint name are skipped, so the first named constraint
            // returned wins when several link the same two tables.
            if (tb.getString("constrname").trim().compareTo("") != 0) {
                datos[0] = tb.getString("padreid");
                datos[1] = tb.getString("padre");
                datos[2] = tb.getString("hijoid");
                datos[3] = tb.getString("hijo");
                datos[4] = tb.getString("constrid");
                datos[5] = tb.getString("constrname");
                // Closing the statement here also closes its result set before the array is handed
                // back.
                stm.close();
                return datos;
            }
        }
        stm.close();
        return null;
    }

    /**
     * Lists the primary-key columns of table id_Tabla as {colno, colname} pairs, using three
     * queries. The first finds the table's primary-key constraint, the second reads that
     * constraint's index column numbers part1 to part16, and the third resolves those numbers to
     * names.
     */
    public List<String[]> Obtener_pk(int id_Tabla) throws SQLException {
        ResultSet tb = null;
        String pk = null;
        String colum = "";
        List<String[]> lista_pk = new ArrayList<String[]>();

        StringBuffer consulta = new StringBuffer("select constrid, constrname");
        consulta.append(" from sysconstraints");
        consulta.append(" where tabid=");
        consulta.append(id_Tabla);
        consulta.append("and constrtype='P'");

        Statement stm = _con.createStatement();
        tb = stm.executeQuery(consulta.toString());

        // If several rows come back, the last constrid read is the one used.
        while (tb.next()) {
            pk = tb.getString("constrid");
        }

        consulta = new StringBuffer("SELECT part1, part2, part3, part4, part5, part6, part7, part8,");
        consulta.append(" part9, part10, part11, part12, part13, part14, part15, part16 ");
        consulta.append(" FROM 'informix'.sysindexes si, 'informix'.sysconstraints sc ");
        consulta.append(" WHERE si.tabid = sc.tabid");
        consulta.append(" AND si.idxname = sc.idxname");
        consulta.append(" AND sc.constrid =");
        consulta.append(pk);

        stm.close();
        stm = _con.createStatement();
        tb = stm.executeQuery(consulta.toString());

        // Non-zero part numbers are joined with commas, and a zero part is an unused slot.
        // Example: parts 2, 5, 0 and so on give "2,5", which becomes the IN list below.
        while (tb.next()) {
            for (int i = 1; i < 17; i++) {
                String columna = tb.getString("part" + i);
                if (columna.compareTo("0") != 0) {
                    if (i != 1) {
                        colum = colum + ",";
                    }
                    colum = colum + columna;
                }
            }
        }

        // Names come back ordered by column number, not by their position in the index. Callers
        // pair this list with Obtener_fk's list in that order.
        consulta = new StringBuffer("SELECT colno, colname");
        consulta.append(" FROM 'informix'.syscolumns");
        consulta.append(" WHERE tabid =");
        consulta.append(id_Tabla);
        consulta.append(" AND colno in (");
        consulta.append(colum);
        consulta.append(") ORDER BY colno");

        stm.close();
        stm = _con.createStatement();
        tb = stm.executeQuery(consulta.toString());

        while (tb.next()) {
            String[] valores = new String[2];
            valores[0] = tb.getString("colno");
            valores[1] = tb.getString("colname");
            lista_pk.add(valores);
        }
        stm.close();
        return lista_pk;
    }

    /**
     * Resolves the columns of constraint id_constraint against table id_tabla_rel, the child table
     * from Relacionados, as {colno, colname} pairs sorted by colno. It repeats the index and
     * column steps of Obtener_pk, with the constraint id given directly.
     */
    public List<String[]> Obtener_fk(int id_constraint, int id_tabla_rel) throws SQLException {
        ResultSet tb = null;
        String colum = "";

        List<String[]> lista_fk = new ArrayList<String[]>();
        StringBuffer consulta;
        consulta = new StringBuffer("SELECT part1, part2, part3, part4, part5, part6, part7, part8,");
        consulta.append(" part9, part10, part11, part12, part13, part14, part15, part16 ");
        consulta.append(" FROM 'informix'.sysindexes si, 'informix'.sysconstraints sc  ");
        consulta.append(" WHERE si.tabid = sc.tabid");
        consulta.append(" AND si.idxname = sc.idxname");
        consulta.append(" AND sc.constrid =");
        consulta.append(id_constraint);

        Statement stm = _con.createStatement();
        tb = stm.executeQuery(consulta.toString());

        while (tb.next()) {
            for (int i = 1; i < 17; i++) {
                String columna = tb.getString("part" + i);
                if (columna.compareTo("0") != 0) {
                    if (i != 1) {
                        colum = colum + ",";
                    }
                    colum = colum + columna;
                }
            }
        }

        consulta = new StringBuffer("SELECT colno, colname");
        consulta.append(" FROM 'informix'.syscolumns");
        consulta.append(" WHERE tabid =");
        consulta.append(id_tabla_rel);
        consulta.append(" AND colno in (");
        consulta.append(colum);
        consulta.append(") ORDER BY colno");

        stm.close();
        stm = _con.createStatement();
        tb = stm.executeQuery(consulta.toString());

        while (tb.next()) {
            String[] valores = new String[2];
            valores[0] = tb.getString("colno");
            valores[1] = tb.getString("colname");
            lista_fk.add(valores);
        }
        stm.close();
        return lista_fk;
    }

    /**
     * For every unordered pair of tables related in either direction, this appends one
     * "padre.pk=hijo.fk" per primary-key column, the child's column taken from the foreign key,
     * joined by "And ". Table names are then swapped for their aliases. Example: clientes c is the
     * parent of facturas f, with key id_cli and foreign key cliente, giving " c.id_cli=f.cliente ".
     * Each pair costs two catalog lookups.
     */
    public String add_condiciones_natural(String[][] tablas) throws SQLException {
        String Condicion_tabla = "";

        // Each unordered pair is checked once, with i before j. A pair with no constraint in
        // either direction adds nothing.
        for (int i = 0; i < tablas.length - 1; i++) {
            for (int j = i + 1; j < tablas.length; j++) {
                Relacionadas = Relacionados(tablas[i][1], tablas[j][1]);
                Relacionadas2 = Relacionados(tablas[j][1], tablas[i][1]);

                String tabla1 = tablas[i][1];
                String tabla2 = tablas[j][1];

                if (Relacionadas != null || Relacionadas2 != null) {
                    // When only the reverse lookup matched, the names are swapped so tabla1 is
                    // always the parent whose key columns come from Obtener_pk. When both
                    // directions match, the forward one is used.
                    if (Relacionadas == null && Relacionadas2 != null) {
                        Relacionadas = Relacionadas2;
                        tabla1 = tablas[j][1];
                        tabla2 = tablas[i][1];
                    }

                    // In the Relacionados array, index 0 is the parent tabid, 4 the constraint id
                    // and 2 the child tabid.
                    datos_pk = Obtener_pk(Integer.parseInt(Relacionadas[0]));
                    datos_fk = Obtener_fk(Integer.parseInt(Relacionadas[4]), Integer.parseInt(Relacionadas[2]));

                    // The k-th key column is paired with the k-th foreign-key column. datos_fk
                    // must hold at least as many entries as datos_pk, or get(k) throws
                    // IndexOutOfBoundsException.
                    for (int k = 0; k < datos_pk.size(); k++) {
                        String[] datos = datos_pk.get(k);
                        String[] datos2 = datos_fk.get(k);
                        if (Condicion_tabla.compareTo("") != 0) {
                            Condicion_tabla = Condicion_tabla + "And ";
                        }

                        Condicion_tabla = Condicion_tabla + " " + tabla1 + "." + datos[1] + "=" + tabla2 + "." + datos2[1] + " ";
                    }

                }
            }
        }

        // Aliases are applied once over the finished text, after every pair has been written with
        // full table names.
        return Reemplazar_Tablas_Alias(tablas, Condicion_tabla);
    }

    /**
     * Writes the FROM-list form: each row as an optional prefix, a space, the name and the alias
     * if present, with rows separated by commas. Example: {"", "clientes", "c"} and {"",
     * "facturas", "f"} give " clientes c, facturas f". No catalog query is made.
     */
    public String join_natural(String[][] tablas) throws SQLException {
        String Cadena_Tablas = "";
        for (int i = 0; i < tablas.length; i++) {
            if (Cadena_Tablas.compareTo("") != 0) {
                Cadena_Tablas = Cadena_Tablas + ",";
            }
            if (tablas[i][0].compareTo("") != 0) {
                Cadena_Tablas = Cadena_Tablas + tablas[i][0];
            }
            Cadena_Tablas = Cadena_Tablas + " " + tablas[i][1];
            if (tablas[i][2].compareTo("") != 0) {
                Cadena_Tablas = Cadena_Tablas + " " + tablas[i][2];
            }


        }
        return Cadena_Tablas;
    }

    /**
     * Builds a "a join b on(...)" chain from catalog relations. unidas marks tables already placed
     * in the chain, and each ordered pair (i, j), including i equal to j, is looked up both ways.
     * Example with clientes c as parent of facturas f and an empty condition: pair (0, 1) writes "
     * clientes c join facturas f on(c.id_cli=f.cliente) ". Pair (1, 0) then finds facturas already
     * joined and only checks the condition. If condicion already contains a key equality, the
     * result is "" and saltar_join is true.
     */
    public String join(String tablas[][], String condicion) throws SQLException {
        String Cadena_Tablas = "";
        saltar_join = false;

        String Sentencia_Join = "";
        boolean unidas[] = new boolean[tablas.length];
        String Cond_On = "";
        for (int j = 0; j < unidas.length; j++) {
            unidas[j] = false;
        }

        // Both loops stop as soon as saltar_join is set.
        for (int i = 0; i < tablas.length && saltar_join == false; i++) {
            for (int j = 0; j < tablas.length && saltar_join == false; j++) {
                boolean temp = false;
                Relacionadas = Relacionados(tablas[i][1], tablas[j][1]);
                Relacionadas2 = Relacionados(tablas[j][1], tablas[i][1]);

                String tabla1 = tablas[i][1];
                String tabla2 = tablas[j][1];

                String alias1 = tablas[i][2];
                String alias2 = tablas[j][2];

                // This branch never appends text. Either the pair is unrelated, or tablas[j] is
                // already in the chain and only the condition check runs.
                if (Relacionadas == null && Relacionadas2 == null || unidas[j] == true) // unidas[j] == true donde J se encuentra buscando tabla
                {
                    if (Relacionadas != null || Relacionadas2 != null) {
                        if (unidas[j] == true) {
                            if (Relacionadas == null && Relacionadas2 != null) {
                                Relacionadas = Relacionadas2;
                                tabla1 = tablas[j][1];
                                tabla2 = tablas[i][1];
                                alias1 = tablas[j][2];
                                alias2 = tablas[i][2];
                            }

                            datos_pk = Obtener_pk(Integer.parseInt(Relacionadas[0]));
                            datos_fk = Obtener_fk(Integer.parseInt(Relacionadas[4]), Integer.parseInt(Relacionadas[2]));

                            for (int k = 0; k < datos_pk.size() && saltar_join == false; k++) {
                                String[] datos = datos_pk.get(k);
                                String[] datos2 = datos_fk.get(k);

                                String verifica_saltar_join = tabla1 + "." + datos[1] + "=" + tabla2 + "." + datos2[1];
                                String verifica_saltar_join2 = tabla2 + "." + datos2[1] + "=" + tabla1 + "." + datos[1];

                                // Only " = " with single spaces on both sides is collapsed before
                                // the match. Both orientations of the equality are tried, using
                                // full table names rather than aliases.
                                if (condicion.replace(" = ", "=").contains(verifica_saltar_join) == true) {
                                    Cond_On = "";
                                    saltar_join = true;
                                }

                                if (condicion.replace(" = ", "=").contains(verifica_saltar_join2) == true) {
                                    Cond_On = "";
                                    saltar_join = true;
                                }
                            }
                            if (saltar_join == true) {
                                // Clearing here discards every join written so far, not only this
                                // pair's.
                                Sentencia_Join = "";
                            }
                        }
                    }
                } else {
                    // Here unidas[j] is false, so temp is false without a swap and true after one.
                    // Either way, the table appended below is tablas[j], the one not yet
                    // joined.
                    unidas[i] = true; // se usa para identificar se que relaciona se va a usar la existencia de alguna relacion   
                    temp = unidas[j];

                    if (Relacionadas == null && Relacionadas2 != null) {
                        Relacionadas = Relacionadas2;
                        tabla1 = tablas[j][1];
                        tabla2 = tablas[i][1];

                        alias1 = tablas[j][2];
                        alias2 = tablas[i][2];

                        temp = unidas[i];
                    }

                    datos_pk = Obtener_pk(Integer.parseInt(Relacionadas[0]));
                    datos_fk = Obtener_fk(Integer.parseInt(Relacionadas[4]), Integer.parseInt(Relacionadas[2]));

                    // Cond_On is rebuilt for each pair, so each on(...) holds only this pair's key
                    // equalities, joined by " And ".
                    Cond_On = "";
                    for (int k = 0; k < datos_pk.size() && saltar_join == false; k++) {
                        String[] datos = datos_pk.get(k);
                        String[] datos2 = datos_fk.get(k);

                        if (Cond_On.compareTo("") != 0) {
                            Cond_On = Cond_On + " And ";
                        }
                        Cond_On = Cond_On + tabla1 + "." + datos[1] + "=" + tabla2 + "." + datos2[1];

                        // Runs after each append so the table names just added become aliases.
                        Cond_On = Reemplazar_Tablas_Alias(tablas, Cond_On);

                        String verifica_saltar_join = tabla1 + "." + datos[1] + "=" + tabla2 + "." + datos2[1];

                        // Unlike the check-only branch, this compares the unaliased equality
                        // exactly as written, without collapsing " = " and in one orientation
                        // only.
                        if (condicion.contains(verifica_saltar_join) == true) {
                            Cond_On = "";
                            saltar_join = true;
                        }
                    }

                    // The first join names both tables. Any later join appends only the table not
                    // yet in the chain, chosen through temp.
                    if (Sentencia_Join.compareTo("") == 0 && saltar_join == false) {
                        Sentencia_Join = Sentencia_Join + " " + tabla1 + " " + alias1 + " join " + tabla2 + " " + alias2 + " on(" + Cond_On + ") ";
                    } else {
                        if (temp == true) {
                            Sentencia_Join = Sentencia_Join + " join " + tabla1 + " " + alias1 + " on(" + Cond_On + ") ";
                        } else {
                            Sentencia_Join = Sentencia_Join + " join " + tabla2 + " " + alias2 + " on(" + Cond_On + ") ";
                        }
                    }

                    if (saltar_join == true) {
                        Sentencia_Join = "";
                    }

                    // Marks tablas[j] as placed, so later pairs involving it take the check-only
                    // branch.
                    unidas[j] = true;
                }
            }
        }

        return Sentencia_Join;
    }
}
