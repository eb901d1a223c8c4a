/*
 * Holds objects in a last-in-first-out stack built as a singly linked list whose head, myTop, is
 * the top element.
 */
package com.ralretro.util;

public class ListStack 
{
    private  class StackNode 
    {
        public StackNode next;
        public Object data;

        public StackNode(Object dataref) 
        {
            data = dataref;
        }
    }

    private StackNode myTop = null;

    public ListStack() 
    {
    }

    public void push(Object data) 
    {
        if (myTop == null) 
        {
            myTop = new StackNode(data);
        } 
        else 
        {
            // just stick it at the front
            StackNode temp = new StackNode(data);
            temp.next = myTop;
            myTop = temp;
        }
    }

    public Object pop() 
    {
        // An empty stack makes pop and top return null, so a pushed null cannot be told apart from
        // an empty stack.
        if (myTop == null) 
        {
            return null; 
        }

        Object obj = myTop.data;
        // Unlinks the head node, so the stack no longer references it.
        myTop = myTop.next;
        return obj;
    }

    public Object top() 
    {
        if (myTop != null) 
        {
            Object obj = myTop.data;
            return obj;
        } 
        else 
        {
            return null;
        }
    }
}
