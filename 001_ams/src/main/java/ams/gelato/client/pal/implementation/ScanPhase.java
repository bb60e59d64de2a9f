/*
 * Declares three scan phases; their declaration order fixes each ordinal.
 */
package ams.gelato.client.pal.implementation;

enum ScanPhase {
	PREVIEW, SUCCESS, DONE
}
