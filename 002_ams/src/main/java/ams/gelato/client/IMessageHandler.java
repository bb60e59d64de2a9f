/*
 * Callback that receives a message as a one-byte id and its payload bytes.
 */
package ams.gelato.client;

public interface IMessageHandler
{
    void ProcessMessage(byte id, byte[] payload);
}
