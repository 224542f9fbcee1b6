// Stand-in for Tapjoy's TJActionRequest: never made here.
package com.tapjoy;

public interface TJActionRequest {}
