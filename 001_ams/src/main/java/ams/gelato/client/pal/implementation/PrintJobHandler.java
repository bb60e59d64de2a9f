package ams.gelato.client.pal.implementation;

/**
 * What a printer search reports to: which addresses may be printed to, and the chosen one
 * (null when none was found or the user cancelled).
 */
interface PrintJobHandler {

    boolean isAddressAllowed(String address);

    void print(String address);
}
