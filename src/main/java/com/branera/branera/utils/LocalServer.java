/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.branera.branera.utils;

public class LocalServer {}
