/*
 * Stand-in for the Honeywell imager SDK (com.honeywell.decodemanager), a device library that cannot be
 * had off the device: only the members the Gelato scanner uses. The SDK's per-symbology settings,
 * which the scanner only passes around as a type.
 */
package com.honeywell.decodemanager;

public class SymbologyConfigs
{
}
