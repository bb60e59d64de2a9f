/*
 * Holds app-wide static state and helpers: the framework logger and connection, the company id,
 * device and version lookups, a notification beep and a connection check that retries before
 * failing. OpenApplication must run first, because Logger() and Connect() return null until it has
 * filled them, and LogMessage, LogException and Beep's warning path call the logger with no null
 * check. Connected and ensureConnected read the stored connection to test the link, but
 * ensureConnected reconnects through Plugin.getConnection() with a key built from SaveState's user
 * code. The service proxies are also built fresh from Plugin.getConnection() and are not taken
 * from the stored field.
 */
package ams.gaf.oxford.hh.services;

import ams.cleaning.oxford.ApplicationException;
import ams.cleaning.oxford.OxfordCleaningApp;
import ams.cleaning.oxford.Plugin;
import ams.gaf.oxford.R;
import ams.gaf.oxford.common.proxies.generated.AsynchOxfordServicesProxy;
import ams.gaf.oxford.common.proxies.generated.OxfordServicesProxy;
import ams.gelato.client.IConnection;
import ams.gelato.client.IDeviceManager;
import ams.gelato.client.ILogger;
import ams.gelato.types.Guid;

import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Globals {

	public static final String APP_TITLE = "Oxford Cleaning";
	/**
	 * Read once, when the class loads, so the application context must already exist before any
	 * code first touches Globals.
	 */
	public static final Locale locale = OxfordCleaningApp.getAppContext().getResources().getConfiguration().locale;

	/**
	 * Stays null until setCompanyId is called and is never reset in this class.
	 */
	private static Guid _companyId = null;

	public static void setCompanyId(Guid companyId)
	{
		Globals._companyId = companyId;
	}

	public static Guid getCompanyId()
	{
		return _companyId;
	}

	// Interfaces
	private static IConnection _GelatoIConnect;
	private static ILogger _GelatoILogger;
	
	/**
	 * The logger is fetched before the connection so that the connection step can already be
	 * logged.
	 */
	public static void OpenApplication() throws Exception
	{
		_GelatoILogger = Plugin.getLogger();
		Globals.Logger().info("Application Started: Harbor Mobile OxfordCleaningApp app ");

		_GelatoIConnect = Plugin.getConnection();
		Globals.Logger().info("Succesfully created all Gelato interfaces");
	}


	public static void LogMessage(String msg){
        Globals.Logger().debug(msg);
    }

    public static void LogException(Throwable ex){
        if(ex != null)
        	Globals.Logger().error(DumpException(ex));
        else
        	Globals.Logger().error("Error: NULL Exception");
    }

    /**
     * Walks the cause chain, adding one entry per throwable: class name, message, a newline, then
     * its full stack trace. The outer trace already prints its own "Caused by" sections, so each
     * cause's text shows up again in its own entry. List.toString joins the entries as "[a, b]",
     * so an exception with one cause gives "\n[Outer message: ..., Inner message: ...]".
     */
    public static String DumpException(Throwable ex){
        List<String> dump = new ArrayList<String>();
        Throwable throwable = ex;
        while (throwable!= null){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            dump.add(String.format("%s message: %s%s%s",throwable.getClass().getName(), throwable.getMessage(),"\n", sw.toString()));
            throwable = throwable.getCause();
        }
        return "\n" + dump.toString();
    }

	public static ILogger Logger()
	{
		return _GelatoILogger;
	}

	public static IConnection Connect()
	{
		return _GelatoIConnect;
	}

	public static String AppVersion()
	{
		// Fallback returned when the package lookup throws; any exception is swallowed.
		String rtn = "0.1";
		try
		{
			PackageInfo pi = OxfordCleaningApp.getAppContext().getPackageManager().getPackageInfo(OxfordCleaningApp.getAppContext().getPackageName(), 0);
			rtn =  pi.versionName;
		}
		catch(Exception ex){
			//ignore exception
		}

		return rtn;
	}

	public static String GelatoVersion()
	{
		return Plugin.getFramework().getCoreVersion().toString();
	}

	/**
	 * True only when a connection exists and reports both isConnected and canCommunicate. A null
	 * connection gives false, and it is logged only if the logger has been set.
	 */
	public static boolean Connected()
	{		
		boolean rtn = false;

		if (Globals.Connect() != null)
        {
            boolean bConnected = Connect().isConnected();
            boolean bCanCommunicate = Globals.Connect().canCommunicate();

            if (bConnected && bCanCommunicate)
            {
                rtn = true;
            }
        }
        else
        {
        	if(Logger() != null) Globals.Logger().debug("Globals.Connected: Connect is null!");
        }

		return rtn;
	}

	public static String FriendlyDeviceID()
	{
		String ID = GetDeviceID();
		// Adds the prefix whenever the id is non-empty, e.g. "123" becomes "Device# 123". An empty
		// id from a failed lookup is returned as "".
		if (ID.length() > 0 || !ID.equals("")) ID = "Device# " + ID;
		return ID;
	}

	/**
	 * Truncates to the first 17 characters, e.g. a 20-character id keeps characters 0 to 16.
	 * Shorter ids, including "", come back unchanged.
	 */
	public static String DeviceGUID()
	{
		String ID = GetDeviceID();
		// keep at most 17 characters
		if (ID.length() > 17)
		{
			ID = ID.substring(0, 17);
		}
		return ID;
	}

    public static String GetDeviceID()
    {
        // Stays "" if the device manager lookup or its getDeviceId call throws; the error goes to
        // Plugin's logger, not to Globals.Logger().
        String deviceID = "";

        try
        {
        	IDeviceManager dev = (IDeviceManager)Plugin.getFramework().getInstance(IDeviceManager.class);
            deviceID = dev.getDeviceId();

        }
        catch (Exception ex)
        {
            Plugin.getLogger().error("Failed to retrieve device id", ex);
        }
        return deviceID;
    }

	private static ToneGenerator toneG;

	public static void Beep()
	{
		try
		{
			// The tone generator is created lazily on the first beep and then reused for every
			// later call.
			if (toneG == null)
				toneG = new ToneGenerator(
			AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
		catch (Exception ex)
		{
			Globals.Logger().warn("Failed to play notification sound", ex);
		}

   	}

    public static OxfordServicesProxy getProxyConnection(){
    	// Each call builds a new proxy around whatever connection Plugin returns at that moment.
    	return new OxfordServicesProxy(Plugin.getConnection());
    }
    
    public static AsynchOxfordServicesProxy getAsyncProxyConnection(){
    	return new AsynchOxfordServicesProxy(Plugin.getConnection());
    }
    
    /**
     * Blocks the calling thread for up to three 2-second sleeps. Each round first rechecks the
     * link and only calls connect if it is still down. The third connect attempt is judged only by
     * the check after the loop, with no wait before it, and if that check fails the localized
     * offline message is thrown as an ApplicationException.
     */
    public static void ensureConnected() throws Exception
	{
    	//check connection
		if(!Globals.Connected())
		{
			//try to connect three times
			for (int i=0; i<3; i++)
			{
				Thread.sleep(2000);

				//already connected again
				if(Globals.Connected())
				{
					return;
				}
				else
				{
					Globals.LogMessage("Trying to connect...");
					// The key is a fixed prefix followed by the user code, which is "" when no
					// user is loaded in SaveState.
					Plugin.getConnection().connect("YOUR-FRAMEWORK-APP-KEY:" + SaveState.getUserCode());
				}
			}

			//can't connect -- show exception
			if(!Globals.Connected())
				throw new ApplicationException(OxfordCleaningApp.getAppContext().getString(R.string.exp_offline));
		}
	}
}
