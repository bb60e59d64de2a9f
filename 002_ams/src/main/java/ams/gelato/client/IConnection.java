/*
 * Contract for a message connection to an endpoint given as a URI string. It covers connect and
 * disconnect, connection state queries, inbound and outbound message counts, handlers registered
 * per one-byte id, and posting byte payloads under an id, optionally with a response id.
 */
package ams.gelato.client;

public interface IConnection
{
   /*
    * Attempts to establish a connection with the supplied endpoint URI.
    * 
    * @param targetUri
    * 
    * @return
    */
   public boolean connect(String targetUri) throws Exception;

   /*
    * Closes an existing connection.
    */
   public void disconnect();

   public boolean isConnected();
   
   public boolean canCommunicate();

   public int getInboundMessageCount();
   
   public int getInboundMessageCount(byte id);
   
   public int getOutboundMessageCount();

   public void registerMessageHandler(byte id, IMessageHandler handler) throws Exception;

   public void unRegisterMessageHandler(byte id) throws Exception;

   public void postMessage(byte id, byte[] data) throws Exception;

   public void postMessage(byte id, byte responseId, byte[] data) throws Exception;

   public byte[] syncDtoCall(byte[] data);
   
   public Object[] call( int threadId, Object[] args );  
}
