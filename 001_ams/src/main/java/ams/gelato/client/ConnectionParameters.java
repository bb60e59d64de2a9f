/*
 * Loads network, messaging, transport, scanner and printer settings from the configuration into
 * static fields and exposes them through static getters. loadParameters must run before anything
 * else, because it resolves the server host name and sets the logger. resolveServerAddress and
 * refreshServerAddress later resolve that host name again, throttled by minAddressResolvePeriodMs
 * counted from lastResolveTimeMs. All state is static, so every caller shares one copy.
 */
package ams.gelato.client;

import ams.gelato.GelatoException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.SneakyThrows;

import unnamed.LoggerFactory;
import unnamed.ServiceLocator;

public final class ConnectionParameters
{
	private static String networkType = null;
	private static String queueNamePrefix = null;
	private static boolean queuePersistent = false;
	
	private static InetAddress serverAddress = null;
	
	/**
	 * Null means the host name has not been resolved yet or the last attempt failed;
	 * resolveServerAddress only retries while this is null.
	 */
	private static InetAddress resolvedServerAddress = null;
	private static long lastResolveTimeMs;
	private static long minAddressResolvePeriodMs;
	
	private static String serverAddressText;
	
	/**
	 * Cleared after the first successful resolution, either in loadParameters or in
	 * resolveServerAddress.
	 */
	private static boolean initialResolvePending = true;

	/**
	 * Also serves as the "already loaded" marker: it stays 0 until the port check in
	 * loadParameters passes.
	 */
	private static int basePort = 0;
	
	private static int connectTimeoutMs;
	private static int readTimeoutMs;
	private static int shutdownDelayMs;
	private static int beaconPingIntervalSec;
	
	private static boolean debugMode;
	private static String scannerEngine;
	
	private static String printerDriver;
	private static String printerAdapterAddressRegexp;
	
	private static ILogger logger;
	
	@SneakyThrows
	public static void loadParameters()
	{
		// Any earlier call that threw leaves basePort at 0, so the next call loads everything
		// again from scratch.
		if(basePort != 0)
			return;
		
		IConfiguration config = ServiceLocator.instance.getConfigManager().getConfiguration();
			
		// Lowercased so the stored value is case-normalised, e.g. the default "WiFi" is stored as
		// "wifi".
		networkType = config.getParameter("Network", "Type", "WiFi").toLowerCase();
		queueNamePrefix = config.getParameter("Communications", "MessageQueueQueueNamePrefix", "ams");
		queuePersistent = config.getParameter("Communications", "MessageQueuePersistent", false);
		
		minAddressResolvePeriodMs = config.getParameter("Communications", "MinAddressResolvePeriodMs", 1000L);
		
		serverAddressText = config.getParameter("Communications", "ServerIPAddress", "").trim();

		// The value is trimmed first, so a value made only of whitespace counts as missing and
		// throws.
		if(serverAddressText.length() > 0)
		{
			try
			{
				// Reset to 0 so that if resolution fails, the first resolveServerAddress call sees
				// now - 0 as at least the period and retries at once.
				lastResolveTimeMs = 0;
				
				resolvedServerAddress = InetAddress.getByName(serverAddressText);
				lastResolveTimeMs = System.currentTimeMillis();

				initialResolvePending = false;
			}
			catch(UnknownHostException ex)
			{
				// An unknown host is not fatal here: the address stays null for a later retry,
				// while any other exception aborts loading.
				resolvedServerAddress = null;
			}
			catch(Exception ex)
			{
				throw new GelatoException("Server address is invalid", ex);
			}
		}
		else
		{
			throw new GelatoException("Server address is not specified");
		}
		
		basePort = (int)config.getParameter("Communications", "BasePort", 0L);
		
		
		// Accepts 1 to 65530; the cap keeps getTertiaryPort (basePort + 2) at no more than 65532.
		if(basePort <= 0 || basePort > 65530)
		{
			// Reset to 0 before throwing so the guard at the top lets a later call retry.
			basePort = 0;
			throw new Exception("Server base port is not specified.");
		}

		connectTimeoutMs = (int)config.getParameter("Communications", "TransportConnectTimeoutMs", 2000L);
		readTimeoutMs = (int)config.getParameter("Communications", "TransportReadTimeoutMs", 2000L);
		shutdownDelayMs = (int)config.getParameter("Communications", "TransportShutdownDelayMs", 500L);
		// The default is 120 seconds.
		beaconPingIntervalSec = (int)config.getParameter("Communications", "BeaconPingIntervalSec", 2 * 60L);
		
		debugMode = config.getParameter("Gelato", "debugMode", false);
		scannerEngine = config.getParameter("Scanner", "engine", "integrated");
		printerDriver = config.getParameter("Printing", "Driver", "");
		printerAdapterAddressRegexp = config.getParameter("Printing", "AdapterAddressRegexp", "");
		
		// Assigned only when loading reaches its end; the error paths of resolveServerAddress and
		// refreshServerAddress log through it.
		logger = LoggerFactory.getLogger("ams.gelato.client.parameters");
	}

	
	/**
	 * Returns the cached address if one exists. Otherwise it retries only when
	 * minAddressResolvePeriodMs has passed since the last attempt, and throws GelatoException if
	 * the address is still null. Example with a period of 1000 and a last attempt at 5000: a call
	 * at 5600 skips the retry and throws, while a call at 6000 retries.
	 */
	public static InetAddress resolveServerAddress()
	{
		if(resolvedServerAddress == null)
		{
			long now = System.currentTimeMillis();
				
			if(now - lastResolveTimeMs >= minAddressResolvePeriodMs)
			{
				try
				{
					InetAddress addressBackup = serverAddress;
					resolvedServerAddress = InetAddress.getByName(serverAddressText);
						
					if(addressBackup != null)
					{
						InetAddress addressResolved = resolvedServerAddress;
					}
				}
				catch(Exception ex)
				{
					logger.error("ServerAddress failed to resolve '" + serverAddressText + "': " + ex.getMessage());
				}

				// Stamped after a failure as well as a success, so failed lookups are throttled
				// too.
				lastResolveTimeMs = now;
			}

			if(resolvedServerAddress == null)
			{
				throw new GelatoException("Server is not available at the moment");
			}
			else if(initialResolvePending)
			{
				initialResolvePending = false;
			}
 		}
		
		return resolvedServerAddress;
	}

	/**
	 * Unlike resolveServerAddress, this resolves again even when an address is cached, under the
	 * same throttle, and never throws. getByName fails before the assignment, so on failure the
	 * previous address is kept.
	 */
	public static void refreshServerAddress()
	{
	     long now = System.currentTimeMillis();
	     
	     if(now - lastResolveTimeMs >= minAddressResolvePeriodMs)
	     {
	    	 try
	    	 {
	              InetAddress addressBackup = serverAddress;
	              resolvedServerAddress = InetAddress.getByName(serverAddressText);
	              
	              if(addressBackup != null)
	              {
	                  InetAddress addressResolved = resolvedServerAddress;
	              }
	          }
	          catch(Exception ex)
	          { 
	              logger.error("ServerAddress failed to resolve '" + serverAddressText + "': " + ex.getMessage());
	          }

	          lastResolveTimeMs = now;
	      }
	}
	
	public static String getNetworkType()
	{
		return networkType;
	}
	
	public static String getQueueNamePrefix()
	{
		return queueNamePrefix;
	}
	
	public static boolean isQueuePersistent()
	{
		return queuePersistent;
	}
	
	public static int getBasePort()
	{
		return basePort;
	}
	
	/**
	 * Derived from the base port, e.g. base 5000 gives secondary 5001 and tertiary 5002.
	 */
	public static int getSecondaryPort()
	{
		return basePort + 1;
	}
	
	public static int getTertiaryPort()
	{
		return basePort + 2;
	}
	
	public static int getConnectTimeoutMs()
	{
		return connectTimeoutMs;
	}
	
	public static int getReadTimeoutMs()
	{
		return readTimeoutMs;
	}
	
	public static int getBeaconPingIntervalSec()
	{
		return beaconPingIntervalSec;
	}
	
	public static int getShutdownDelayMs()
	{
		return shutdownDelayMs;
	}
	
	public static boolean isDebugMode()
	{
        return debugMode;
	}
	
	public static String getScannerEngine()
	{
        return scannerEngine;
	}
	
	public static String getPrinterDriver()
	{
        return printerDriver;
	}
	
	public static String getPrinterAdapterAddressRegexp()
	{
        return printerAdapterAddressRegexp;
	}
	
}
