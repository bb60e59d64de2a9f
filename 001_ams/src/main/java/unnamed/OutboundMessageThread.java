/*
 * Single consumer of the outbound mailbox. It peeks at the head message, sends it through the
 * host's session when the connection can communicate, and removes it only after a successful send,
 * so a message stays queued across failures and is retried in order. When nothing was sent it
 * sleeps until interrupted, or for the retry delay after a failed send.
 */
package unnamed;

import ams.gelato.GelatoException;
import ams.gelato.client.ConnectionParameters;
import ams.gelato.client.IConnection;
import ams.gelato.client.ILogger;

public final class OutboundMessageThread extends Thread {
	
	private QueueStore mailbox;  
	private ILogger logger;
	private boolean encrypted;
	private String queueName;
	private boolean stopped;
	private IConnection connection;
	private SessionHost session;


	
    public OutboundMessageThread(IConnection connection, SessionHost session, String queueName) { 
    	ServiceLocator.instance.initializeServices();
    	mailbox = ServiceLocator.instance.getQueueStore();
		logger = LoggerFactory.getLogger("ams.gelato.session.galvani.OutboundMessagehandler");
		encrypted = ConnectionParameters.isQueuePersistent();
		this.queueName = queueName;
		stopped = false;
		this.connection=connection;
		this.session=session;
	}
   

	private boolean sendMessage(byte[] data) {
		boolean messageSent = false;
		try {
			Session sess = session.getSession();
			// With no session yet, the message counts as unsent and stays queued.
			if (sess != null) {
				sess.sendMessage(data);
				messageSent = true;
			}
		} catch (GelatoException ex) {
			logger.error("Message send failed: " + ex.getMessage());
		} catch (Exception ex) {
			logger.error("Message send failed", ex);
		}
		return(messageSent);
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
	
	public final void run() {
		logger.info("Started.");
		boolean messageSent;
		long wakeUpInterval;
		byte[] data;
		
		while (!stopped) {
			messageSent = false;
			// Reset on each pass, so the thread sleeps indefinitely unless a send just failed.
			wakeUpInterval = Long.MAX_VALUE;
			try {
				Mailbox mbox = mailbox.getMailbox( encrypted, queueName ); 
				data = mbox.peek();
				if ( data != null && connection.canCommunicate() ) {
					messageSent = sendMessage(data);
					if (messageSent) {
						mbox.remove();
					} else {
						wakeUpInterval = SocketFlags.getRetryDelayMs();
					}
				}
			} catch (Exception ex) {
				logger.error("Failed to process message", ex);
			}

			// Wait until interrupted, or until the retry delay after a failed send
			if ( !interrupted() && !messageSent) {
				try {
					Thread.sleep(wakeUpInterval);
				} catch ( InterruptedException ex ) {
					// do nothing
				}
			}
		}
		
		logger.info("Stopped.");
	}
}
