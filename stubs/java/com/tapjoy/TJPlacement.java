/* Stand-in for the Tapjoy ad SDK, which is not served: only what MainActivity calls. */
package com.tapjoy;

public class TJPlacement {
}
