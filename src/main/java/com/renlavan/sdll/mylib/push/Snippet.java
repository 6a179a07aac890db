/*
 * Declares an empty main method that performs no work when run.
 */
package com.renlavan.sdll.mylib.push;

public class Snippet {
    
    public static void main(String[] args)
    {
    }
}
