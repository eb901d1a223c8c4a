/*
 * Servlet filter that, when request attributes Mensaje and barra are both set, puts the message in
 * place of the first "&nbsp;" in barra, stores the result as attribute Barra and removes Mensaje.
 * It then prints both attributes and both request parameters, and passes the request down the
 * chain. Any ServletException or IOException from the chain is logged to the servlet context and
 * rethrown.
 */
package com.ralretro.util;

import java.io.IOException;
import java.util.regex.Matcher;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

public class FenixFilterServlet extends HttpServlet implements Filter {

    private FilterConfig filterConfig;

    /**
     * The stored config is used later in doFilter to reach the servlet context log.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;

    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        if (request.getAttribute("Mensaje") != null
                && request.getAttribute("barra") != null) {
            String _barraStr = request.getAttribute("barra").toString();
            // quoteReplacement makes "$" and "\" in the message literal; without it, "Total $5"
            // would be read as a group reference. If barra has no "&nbsp;", Barra gets the text
            // unchanged.
            String _barraStr1 = _barraStr.replaceFirst("&nbsp;",
                    Matcher.quoteReplacement((String) request.getAttribute("Mensaje")));
            // The result goes under "Barra", while the original stays under the separate lowercase
            // key "barra".
            request.setAttribute("Barra", _barraStr1);
            // Mensaje is removed here, so the line printed just below shows null for it whenever
            // the replacement ran.
            request.removeAttribute("Mensaje");
System.out.println(_barraStr1);
            
        }
System.out.println("Att Mensaje: "+request.getAttribute("Mensaje"));
System.out.println("Att Barra  : "+request.getAttribute("barra"));
System.out.println("Par Mensaje: "+request.getParameter("Mensaje"));
System.out.println("Par Barra  : "+request.getParameter("barra"));
        
        try {
            filterChain.doFilter(request, response);
        } catch (ServletException sx) {
            // The error is logged and then rethrown, so the container still handles the failure.
            filterConfig.getServletContext().log(sx.getMessage());
            throw sx;
        } catch (IOException iox) {
            filterConfig.getServletContext().log(iox.getMessage());
            throw iox;
        }

    }

    public void destroy() {
    }
}
