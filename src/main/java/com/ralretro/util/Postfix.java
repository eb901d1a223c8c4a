/*
 * Converts an infix arithmetic expression into space-separated postfix text and evaluates that
 * text with BigDecimal to two decimals. Each method uses its own ListStack, and the conversion
 * treats a null top() as an empty stack. Failure comes back as a fixed string: Error 1 or Error 2
 * for an unbalanced parenthesis, Error 4 for any exception while converting, and Error 3 for any
 * exception while evaluating. Exceptions are also recorded through the shared ArchivoErrores with
 * the input text and the method name.
 */
package com.ralretro.util;

import java.math.BigDecimal;

public class Postfix {
    ArchivoErrores err = new ArchivoErrores();

    /**
     * Operator characters go through the stack, and every other character, digits and spaces
     * included, is copied straight to the output. For 2 + 3 * 4 the raw output is 2, 3 and 4
     * separated by doubled spaces and followed by *+, which the normalization turns into 2 3 4 *
     * +.
     */
    public String infixToPostfix(String infix) {
        String postfix = "";
        try {
            ListStack stack = new ListStack();
            for (int i = 0; i < infix.length(); 
                    i++) {
                char currChar = infix.charAt(i);

                // A ( falls to the last else below and is always pushed. A ) pops operators to the
                // output until it meets (, which is dropped. A * or / first pops any * or / on
                // top, so equal precedence is left-associative. A + or - pops everything down to
                // the nearest (.
                if ((currChar == '(') || (currChar == ')') || (currChar == '+') || (currChar == '-') || (currChar == '*') || (currChar == '/')){
                    while (true) {
                        // An empty stack takes any operator, even ), which then reaches the output
                        // and yields Error 2.
                        if (stack.top() == null) {
                            stack.push(new Character(currChar));
                            break;
                        } else {
                            char topChar = ((Character) stack.top()).charValue();
                            if (currChar == ')') {
                                if (topChar == '(') {
                                    stack.pop();
                                    break;
                                }
                                stack.pop();
                                postfix = postfix + topChar;
                            } else if ((currChar == '*') || (currChar == '/')) {
                                if ((topChar == '*') || (topChar == '/')) {
                                    stack.pop();
                                    postfix = postfix + topChar;
                                } else {
                                    stack.push(new Character(currChar));
                                    break;
                                }
                            } else if ((currChar == '+') || (currChar == '-')) {
                                if (topChar == '(') {
                                    stack.push(new Character(currChar));
                                    break;
                                }
                                stack.pop();
                                postfix = postfix + topChar;
                            } else {
                                stack.push(new Character(currChar));
                                break;
                            }
                        }
                    }
                } else {
                    postfix = postfix + currChar;
                }
            }

            // Operators left after the input is read are emitted from the top down; a leftover (
            // ends up in the text and yields Error 1.
            while (stack.top() != null) {
                postfix = postfix + ((Character) stack.pop()).charValue();
            }

            // Un parentesis sobrante indica una expresion desbalanceada.
            for (int i = 0; i < postfix.length(); i++) {
                if (postfix.substring(i, i + 1).equals("(")) {
                    postfix = "Error 1";
                    break;
                }
                if (postfix.substring(i, i + 1).equals(")")) {
                    postfix = "Error 2";
                    break;
                }
            }

            // Normaliza los espacios: un solo espacio entre operandos y antes de cada operador.
            int cont = 0;
            String aux = "";
            for (int i = 0; i < postfix.length(); i++) {
                if (postfix.substring(i, i + 1).equals(" ")) {
                    cont++;
                } else {
                    // The first kept character gets no separator, so leading spaces vanish, while
                    // Error 1 and Error 2 keep their single space.
                    if (cont != 0) {
                        if (aux.equals("")) {
                            aux = aux + postfix.substring(i, i + 1);
                        } else {
                            aux = aux + " " + postfix.substring(i, i + 1);
                        }
                        cont = 0;
                    } else {
                        if (postfix.substring(i, i + 1).equals("+")
                                || postfix.substring(i, i + 1).equals("-")
                                || postfix.substring(i, i + 1).equals("*")
                                || postfix.substring(i, i + 1).equals("/")) {
                            aux = aux + " " + postfix.substring(i, i + 1);
                        } else {
                            aux = aux + postfix.substring(i, i + 1);
                        }
                    }
                }
            }
            postfix = aux;
        } catch (Exception ex) {
            postfix = "Error 4";
            err.Grabar(infix, "com.ralretro.util.Postfix.infixToPostfix", ex.toString());
        }
        return postfix;
    }

    /**
     * Operands are pushed as BigDecimal, and each operator pops the right operand first and then
     * the left, so 10 4 - pushes 6. Division keeps two decimals with half-even rounding, so 1 3 /
     * gives 0.33, and the final value is set to scale 2, so 14 is returned as 14.00. An unparsable
     * number or a division by zero throws and returns Error 3.
     */
    public String evalPostfix(String postfix) {
        try {
            ListStack stack = new ListStack();
            String num = "";
            BigDecimal num1 = new BigDecimal(0), num2 = new BigDecimal(0), result;
            // A number is pushed when a space follows it, or after the loop when it ends the text
            // (a postfix that is a single number has no operator).
            for (int i = 0; i < postfix.length(); i++) {
                char currChar = postfix.charAt(i);

                if (currChar == '+') {
                    num1 = new BigDecimal(stack.pop().toString());
                    num2 = new BigDecimal(stack.pop().toString());
                    result = num2.add(num1);
                    stack.push(result);
                } else if (currChar == '-') {
                    num1 = new BigDecimal(String.valueOf(stack.pop()));
                    num2 = new BigDecimal(String.valueOf(stack.pop()));
                    result = num2.subtract(num1);
                    stack.push(result);
                } else if (currChar == '*') {
                    num1 = new BigDecimal(stack.pop().toString());
                    num2 = new BigDecimal(stack.pop().toString());
                    result = num2.multiply(num1);
                    stack.push(result);
                } else if (currChar == '/') {
                    num1 = new BigDecimal(stack.pop().toString());
                    num2 = new BigDecimal(stack.pop().toString());
                    result = num2.divide(num1, 2, BigDecimal.ROUND_HALF_EVEN);
                    stack.push(result);
                } else if (currChar == ' ') {
                    if (!num.equals("")) {
                        stack.push(new BigDecimal(num));
                        num = "";
                    }
                } else {
                    num = num + currChar;
                }
            }
            if (!num.equals("")) {
                stack.push(new BigDecimal(num));
            }

            // Only the top of the stack is taken as the result; any values below it are ignored.
            result = new BigDecimal(stack.pop().toString());
            result = result.setScale(2, BigDecimal.ROUND_HALF_EVEN);
            return result.toString();
        } catch (Exception ex) {
            err.Grabar(postfix, "com.ralretro.util.Postfix.evalPostfix", ex.toString());
            return "Error 3";
        }
    }
}
