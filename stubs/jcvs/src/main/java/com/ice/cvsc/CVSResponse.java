package com.ice.cvsc;

/**
 * Stand-in for the jCVS client library: the outcome of one request, its standard output as the
 * display results.
 */
public class CVSResponse {

	private final boolean ok;
	private final String displayResults;
	private final String stderr;

	CVSResponse(boolean ok, String displayResults, String stderr) {
		this.ok = ok;
		this.displayResults = displayResults;
		this.stderr = stderr;
	}

	/** Whether the request succeeded: the cvs client ended with status 0. */
	public boolean isOK() {
		return ok;
	}

	public String getDisplayResults() {
		return displayResults;
	}

	public String getStderr() {
		return stderr;
	}

}
