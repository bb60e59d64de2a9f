/*
 * Lets an object write its content into a given printout.
 */
package ams.gelato.client.printing;

public interface IPrintable {
	void Print(IPrintout rpt);
}
