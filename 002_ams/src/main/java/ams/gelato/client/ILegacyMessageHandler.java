/*
 * Adds a ProcessMessage overload that also receives a response id.
 */
package ams.gelato.client;

public interface ILegacyMessageHandler extends IMessageHandler {
    void ProcessMessage(byte id, byte responseId, byte[] payload);
}
