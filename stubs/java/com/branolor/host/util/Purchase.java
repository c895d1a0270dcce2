/* Stand-in for the Google Play billing helper and store: only what MainActivity calls. */
package com.branolor.host.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return "";
	}
}
