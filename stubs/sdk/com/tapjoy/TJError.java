// Stand-in for Tapjoy's TJError.
package com.tapjoy;

public final class TJError {}
