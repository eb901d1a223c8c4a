/*
 * Checks that Postfix turns space-separated infix into postfix and evaluates it to two decimals:
 * (1 + 2) * 3 - 8 / 4 gives 9 - 2 = 7.00. A missing closing parenthesis returns "Error 1".
 */
package com.ralretro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PostfixTest {

    @Test
    public void expresionASuValor() {
        Postfix p = new Postfix();
        String postfijo = p.infixToPostfix("( 1 + 2 ) * 3 - 8 / 4");
        assertEquals("1 2 + 3 * 8 4 / -", postfijo);
        assertEquals("7.00", p.evalPostfix(postfijo));
        assertEquals("7.00", p.evalPostfix(p.infixToPostfix("7")));
        assertEquals("Error 1", p.infixToPostfix("( 1 + 2"));
    }
}
