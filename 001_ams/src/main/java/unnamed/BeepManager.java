package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Sounds a short beep when the camera scanner has read a barcode.
 */
public final class BeepManager
{
	private ToneGenerator tone;

	public void prepare()
	{
		if (tone == null)
		{
			try
			{
				tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			}
			catch (RuntimeException e)
			{
				// no audio: scanning goes on silently
			}
		}
	}

	public void playBeep()
	{
		if (tone != null)
			tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
	}
}
