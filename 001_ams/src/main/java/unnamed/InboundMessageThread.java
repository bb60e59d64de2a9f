/*
 * Consumer thread for one handler. It pops raw messages from its named mailbox, decompresses each
 * body and passes it to the handler, using the legacy callback that also takes the message type
 * when the handler supports it. An empty pass sleeps until interrupted, so producers must
 * interrupt it after queuing. halt sets the stop flag and interrupts.
 */
package unnamed;

import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.ILegacyMessageHandler;
import ams.gelato.client.ILogger;
import ams.gelato.client.IMessageHandler;

public final class InboundMessageThread extends Thread {
	
	private QueueStore mailbox;  
	private ILogger logger;
	private boolean encrypted;
	private String queueName;
	private byte handlerId;
	private IMessageHandler handler;
	private ILegacyMessageHandler legacyHandler;
	private volatile boolean stopped;
	private Compressor codec;

	
    public InboundMessageThread(SessionHost connection, String queueName, byte handlerId, IMessageHandler handler) { 
		mailbox =ServiceLocator.instance.getQueueStore(); 
		logger = LoggerFactory.getLogger("ams.gelato.session.galvani.InboundMessagehandler#"+handlerId);
		encrypted = ConnectionParameters.isQueuePersistent();
		this.queueName = queueName;
		this.handlerId = handlerId;
		this.handler = handler;
		// Checked once here, so run() picks the callback without testing the type for each
		// message.
		if (ILegacyMessageHandler.class.isAssignableFrom(handler.getClass())) {
			legacyHandler = (ILegacyMessageHandler) handler;
		}
		stopped = false;
		this.codec = connection.getCompressor();
	}
    
    public final void halt() {
		stopped = true;
		interrupt();
	}
    
    public final int getPendingCount() {
		return mailbox.getMailbox(encrypted, queueName).count();
	}

    protected final void finalize() {
    	halt();
    }
    
    @Override
	public final void run() {
    	logger.info("Started.");
		int messageCount;
		while ( !stopped ) {
			messageCount = 0;
			try {
				byte[] data = mailbox.getMailbox(encrypted, queueName).pop();
				if ( data != null ) {
					messageCount++;
					Message message = new Message(data);
					byte[] body = codec.decompress(message.getBody());
			    	if (legacyHandler != null) {
						legacyHandler.ProcessMessage(handlerId, message.getType(), body);
					} else {
						handler.ProcessMessage( handlerId, body );
					}
				}
			} catch( Exception ex ) {
				logger.error("Failed to process message", ex);
			}		
			// A pass that found a message loops straight back. An interrupt that arrived during an
			// empty pass is consumed by interrupted() and skips the sleep, so a message queued
			// meanwhile is not missed.
			if ( !stopped && !interrupted() && messageCount == 0 ) {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch ( InterruptedException ex ) {
					// do nothing
				}
			}
		}
		logger.info("Stopped.");
    }

}
