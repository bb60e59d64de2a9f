/*
 * Bridges the session and the mailboxes. send builds a message and queues it on the outbound
 * mailbox. transmit writes one encrypted message to the control channel and waits for a two-byte
 * reply. receive decrypts an incoming message, drops a repeat of the previous one and files the
 * rest in its handler's mailbox. The enabled flag chooses which kind of mailbox is used.
 */
package unnamed;

import ams.gelato.ByteConversion;
import ams.gelato.GelatoException;
import ams.gelato.client.ILogger;

final class MessageQueue {
	private boolean enabled;
	private ILogger logger = LoggerFactory.getLogger("ams.gelato.session.galvani.AsyncMessaging");
	private String lastSource = "<none>";
	/**
	 * Together with lastSource this holds only the last message seen, so only an immediate repeat
	 * counts as a duplicate.
	 */
	private long lastSequence = 0xFFFFFFFFL;
	private QueueStore mailbox = ServiceLocator.instance.getQueueStore();
	private Session session;
	private SessionHost host;
	
	public MessageQueue(Session session) { 
		this.session = session;
		host = session.getHost();
	}
	
	private boolean isDuplicate(Message message) {
		boolean duplicate;
		// A null originator is compared as "MobileServer", the same name stored below, so repeats
		// from the server are matched too.
		if (message.getMessageId() == lastSequence && lastSource.equals(message.getOriginator() == null ? "MobileServer" : message.getOriginator())) {
			duplicate = true;
		} else {
			// Remember this message as the last one seen
			lastSequence = message.getMessageId();
			if (message.getOriginator() == null) {
				lastSource = "MobileServer";
			} else {
				lastSource = message.getOriginator();
			}
			duplicate = false;
		}
		return (duplicate);
	}

    public final void send(String source, String type, byte handler, byte code, byte[] data) {
    	if (source == null) {
    		source = "";
    	}
		// The originator carries source and type joined by a NUL character, so "app" and "sync"
		// become app, NUL, sync. A null source becomes empty.
		source = source + "\000" + type;
    	Message message = new Message();
   		message.handler = handler;
		message.type = code;
		message.body = data;
		message.setOriginator(source);
		mailbox.getMailbox(enabled, host.getOutQueueName()).add(message.serialize());
    	// Wakes the outbound thread, which otherwise sleeps indefinitely.
    	host.interruptOutbound(); 
    }
    
    public final void setEnabled(boolean value) {
    	enabled = value;
    }
    
    public final void transmit(byte[] data) {
		SocketConnection channel = null;
		try {
			channel = session.openChannel(Session.CHANNEL_CONTROL);
			if (channel != null) {
				byte[] encrypted = session.getMessageCipher().encrypt(data);
				byte[] length = new byte[4];
				// Frame layout is a four-byte little-endian length, then the encrypted bytes, then
				// the configured terminator.
				ByteConversion.fromUInt32LE(encrypted.length, length, 0);
				logger.debug("Sending message (" + encrypted.length + " bytes)" );
				long startTime = System.currentTimeMillis();
				channel.write(length);
				channel.write(encrypted);
				channel.write(SocketFlags.getTerminator());
				byte[] response = new byte[2];
				// A short or missing reply counts as no response.
				if (2 == channel.read(response)) {
					// 0xAA 0x55 aborts the session, 0x55 0xAA confirms the message
					if (response[0] == (byte)0xAA) {
						if (response[1] == (byte)0x55) {
							session.disconnect();
							throw new GelatoException("Message send aborted (1AX-09).");
						}
					}
					if (response[0] != (byte)0x55 || response[1] != (byte)0xAA)
						throw new GelatoException("Message send failed: server response is invalid.");
					logger.debug("Message confirmed after " + (System.currentTimeMillis() - startTime) + " ms");
				} else {
					throw new GelatoException("Message send failed: server did not respond.");
				}
			}
		} finally {
			// The control channel is opened for each message and closed even when an exception is
			// thrown.
			if (channel != null) {
				channel.close();
			}
		}
	}

	protected final void receive(byte[] data) {
		Message message;
		byte[] decrypted;
		try {
			decrypted = session.getMessageCipher().decrypt(data);
			message = new Message(decrypted);
		} catch (Exception ex) {
			logger.error("Error inflating message", ex);
			return;
		}
		boolean duplicate = isDuplicate(message);
		if (duplicate) {
			logger.warn("QueueManager: Duplicate Message Skipped: " + message); //$NON-NLS-1$ 
		} else {
			logger.debug("QueueManager: Begin receive message: " + message);
			try {
				String queue = host.getQueueName(message.getHandler());
				mailbox.getMailbox(enabled, queue).add(decrypted);		
				logger.info("QueueManager: Completed processing message: " + message.getMessageId());
			} catch( Exception ex ) {
				logger.error("QueueManager: Processing the request failed", ex);
			}
		}
		// The handler thread is interrupted even for duplicates, so it checks its mailbox again. A
		// decrypt failure returns earlier without this wake-up.
		host.stopHandler(message.getHandler());
	}    
}
