/* Stand-in for the Google Play billing helper and store: only what MainActivity calls. */
package com.branolor.host.util;

public class IabResult {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int ERROR = 6;

	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
