/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package aw.cello.datatransfer;

public class Placeholder {}
