package IxreDor.Control;

import General.Util;

import IxreDor.Const;

import java.io.File;

/**
 * Polls the sensors description file every interval and rereads it when its size or timestamp
 * changes. doSpecific runs on each pass.
 */
public class RefreshFromFiles extends Thread {

	protected boolean firstLoop = true;		// after start first loop
	private String sensorsDescFile = Const.getCP().getSensorsDescFile();
	private int interval_ms;

	public RefreshFromFiles(int interval_ms) {

		super("RfrFromFiles");

		if (interval_ms <= 0) throw new IllegalArgumentException("FileChannel.constructor(): parameters *interval_ms*"
																 + " should be > 0");
		this.interval_ms = interval_ms;
	}

	@Override
	public void run() 
	{
		File sensorsFile = null;
		// -1 marks a missing file. The baseline is taken before the loop, so an existing file is
		// not reread on the first pass.
		long prevSensorsDescFileSize = -1;
		long prevSensorsDescFileTimestamp = -1;
		long sensorsDescFileSize = -1;
		long sensorsDescFileTimestamp = -1;
		if (sensorsDescFile != null) {
			sensorsFile = new File(sensorsDescFile);
			if (sensorsFile.exists()) {
				prevSensorsDescFileSize = sensorsFile.length();
				prevSensorsDescFileTimestamp = sensorsFile.lastModified();
			}
		}
		
		boolean interrupted = false;
		while (!interrupted) {	// a pass that threw starts the loop again in this thread
			firstLoop = true;
			try {
				while (true) {	// loop till interrupted
				
					if (!firstLoop && sensorsFile != null) {
						sensorsDescFileSize = -1;
						sensorsDescFileTimestamp = -1;
						if (sensorsFile.exists()) {
							sensorsDescFileSize = sensorsFile.length();
							sensorsDescFileTimestamp = sensorsFile.lastModified();
						}
						// A deletion also counts as a change and resets the baseline to -1, but a
						// reread happens only when the file exists.
						if (sensorsDescFileSize != prevSensorsDescFileSize || sensorsDescFileTimestamp != prevSensorsDescFileTimestamp) {
							prevSensorsDescFileSize = sensorsDescFileSize;
							prevSensorsDescFileTimestamp = sensorsDescFileTimestamp;
							// sensors descriptions file set and is changed
							if (sensorsFile.exists()) Const.getCP().readSensorsDesc();
						}
					}

					doSpecific();

					firstLoop = false;
					Thread.sleep(interval_ms);
				}

			}
			catch (InterruptedException e) {
				Util.showMsg(getName() + " is interrupted");
				interrupted = true;
			}
			catch (RuntimeException e) {
				Util.printThreadStackTrace(e);
			}

			finally {
				// Reached without an interrupt only when the loop threw. After one more interval the
				// loop starts again in this thread, so a subclass's passes go on and its owner can
				// still interrupt it.
				if (!interrupted) {
					try {
						Thread.sleep(interval_ms);
					}
					catch (InterruptedException e) {
						interrupted = true;
					}
				}
			}
		}
	}

	/**
	 * Hook called on every pass. It does nothing here.
	 */
	protected void doSpecific() {	}

}
