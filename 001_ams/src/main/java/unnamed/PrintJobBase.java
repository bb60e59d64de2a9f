package unnamed;

import ams.gelato.GelatoException;
import ams.gelato.client.printing.IPrintable;
import ams.gelato.client.printing.IPrinterDriver;
import ams.gelato.client.printing.IPrinterManager;
import ams.gelato.client.printing.IPrintout;

/**
 * A print job (what PrintThread runs) and the printer manager that starts it: Print renders the
 * printable with the driver (the one of the settings unless given) on a print thread, and the
 * subclass connects to the printer and sends the bytes; the finish handler hears how it ended.
 */
public abstract class PrintJobBase implements IPrinterManager
{
	protected byte[] data;
	protected IPrinterManager.PrintJobFinishHandler listener;
	protected IPrinterDriver config;
	protected Object statusView;
	private IPrintable printable;
	private Object printJobUid;
	private int timeoutSec = 60;
	private PrintThread thread;

	protected abstract void connectAndPrint();

	protected abstract IPrintout createPrintout();

	protected abstract void showStatus(String status);

	/** Runs the job (again) on a new print thread. */
	public synchronized void schedulePrint()
	{
		thread = new PrintThread(this);
		thread.start();
	}

	final void execute() throws Exception
	{
		if (data == null)
		{
			IPrintout printout = createPrintout();
			printable.Print(printout);
			data = config.ProcessPrintout(printout);
		}
		connectAndPrint();
	}

	@Override
	public int getPrintJobTimeoutSec()
	{
		return timeoutSec;
	}

	@Override
	public void setPrintJobTimeoutSec(int value)
	{
		timeoutSec = value;
	}

	@Override
	public void Print(IPrintable rpt, Object printJobUid, IPrinterManager.PrintJobFinishHandler finishHandler)
	{
		Print(null, rpt, printJobUid, finishHandler, false);
	}

	@Override
	public void Print(IPrinterDriver driver, IPrintable rpt, Object printJobUid, IPrinterManager.PrintJobFinishHandler finishHandler)
	{
		Print(driver, rpt, printJobUid, finishHandler, false);
	}

	@Override
	public synchronized void Print(IPrinterDriver driver, IPrintable rpt, Object printJobUid,
			IPrinterManager.PrintJobFinishHandler finishHandler, boolean interruptRunningJob)
	{
		if (thread != null && thread.isAlive())
		{
			if (!interruptRunningJob)
			{
				if (finishHandler != null)
					finishHandler.onPrintFinished(new GelatoException("Print job " + this.printJobUid + " is running"));
				return;
			}
			thread.interrupt();
		}
		config = driver != null ? driver : ServiceLocator.instance.createPrinterDriver();
		printable = rpt;
		this.printJobUid = printJobUid;
		listener = finishHandler;
		data = null;
		schedulePrint();
	}
}
