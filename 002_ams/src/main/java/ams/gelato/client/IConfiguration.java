package ams.gelato.client;

import java.util.HashMap;

/**
 * Typed access to values addressed by category and parameter name. The getter overload is chosen
 * by the type of defaultValue. An int literal such as 5 widens to long, so it selects the long
 * overload, not the double one.
 */
public interface IConfiguration 
{
   /**
    * Retrieve the value of a configuration parameter.
    * 
    * @param category  Unique category name.
    * @param parameter Parameter name.
    */
   String getParameter( String category, String parameter, String defaultValue );
   
   /**
    * Retrieve the value of a configuration parameter.
    * 
    * @param category  Unique category name.
    * @param parameter Parameter name.
    */
   boolean getParameter( String category, String parameter, boolean defaultValue );

   /**
    * Retrieve the value of a configuration parameter.
    * 
    * @param category  Unique category name.
    * @param parameter Parameter name.
    */
   double getParameter( String category, String parameter, double defaultValue );

   /**
    * Retrieve the value of a configuration parameter.
    * 
    * @param category  Unique category name.
    * @param parameter Parameter name.
    */
   long getParameter( String category, String parameter, long defaultValue );

   /**
    * Write a string value for a configuration parameter.
    * 
    * @param category  Unique category name.
    * @param parameter Parameter name.
    * @throws Exception 
    */
   void writeParameter( String category, String parameter, String value ) throws Exception;
   
   /**
    * Retrieve collection of key/value pair for all configuration parameters in a 
    * category. Changes to the parameter values may or may not be persisted to 
    * the backing store.
    * 
    * @param category  Unique category name.
    */
   HashMap<String,String> getElement( String category, String type );
}
