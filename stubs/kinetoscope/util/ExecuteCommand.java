/*
 * Replacement written for this project: a small stand-in for the kinetoscope utility library's
 * ExecuteCommand, holding only the members that Jerminal calls.
 */
package kinetoscope.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs a program as a native process and collects its standard output and error.
 */
public class ExecuteCommand {

	/** The program and its arguments, each one whole */
	public String[] command;

	/** The process's environment, as name=value Strings; null gives it this program's own. */
	public String[] environment;

	/** The directory the process runs in; null gives it this program's own. */
	public File directory;

	public StringBuffer processOut = new StringBuffer();
	public StringBuffer processErr = new StringBuffer();

	/** true if run() returns only when the process has ended */
	public boolean waitForProcess;

	/** How long, in ms, run() waits for the rest of the output once the process has ended */
	public long finishedWaitTime;

	public ExecuteCommand(String[] command) {
		this.command = command;
	}

	/**
	 * Starts the process with no input, and copies its output into processOut and processErr.
	 */
	public void run() throws IOException, InterruptedException {
		Process process = Runtime.getRuntime().exec(command, environment, directory);
		process.getOutputStream().close();
		Thread outCopier = copy(process.getInputStream(), processOut);
		Thread errCopier = copy(process.getErrorStream(), processErr);
		if (waitForProcess) {
			process.waitFor();
			outCopier.join(finishedWaitTime);
			errCopier.join(finishedWaitTime);
		}
	}

	Thread copy(final InputStream in, final StringBuffer to) {
		Thread copier = new Thread() {
			public void run() {
				try {
					Reader reader = new InputStreamReader(in);
					char[] buffer = new char[1024];
					int count;
					while ((count = reader.read(buffer)) != -1)
						to.append(buffer, 0, count);
					reader.close();
				}
				catch (IOException e) {
				}
			}
		};
		copier.setDaemon(true);
		copier.start();
		return copier;
	}
}
