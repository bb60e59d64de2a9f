/*
 * Runs a print job on its own thread and reports a thrown exception to the job's listener, if one
 * is set.
 */
package unnamed;

final class PrintThread extends Thread {

	final PrintJobBase job;

	PrintThread(final PrintJobBase job) {
		super();
		this.job = job;
	}

	@Override
	public final void run() {
		try {
			job.execute();
		} catch (Exception ex) {
			if (job.listener != null) {
				job.listener.onPrintFinished(ex);
			}
		}
	}
}
