/*
 * Logging contract with six severity levels, each taking either a message alone or a message with
 * a throwable.
 */
package ams.gelato.client;

public interface ILogger 
{ 
    void debug(String str);
    void debug(String str, Throwable tr);
    
    void info(String str);
    void info(String str, Throwable tr);
    
    void fatal(String str);
    void fatal(String str, Throwable tr);
    
    void warn(String str);
    void warn(String str, Throwable tr);
    
    void error(String str);
    void error(String str, Throwable tr);
    
    void verbose(String str);
    void verbose(String str, Throwable tr);
}
