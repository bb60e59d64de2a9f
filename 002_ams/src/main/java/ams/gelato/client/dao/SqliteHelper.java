/*
 * Declares an empty class with no fields, constructors or methods.
 */
package ams.gelato.client.dao;

public class SqliteHelper
{
}
