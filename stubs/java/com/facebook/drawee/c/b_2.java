/*
 * Stand-in for the image library's controller builder base (stubs/): the app clears d_3 before it
 * builds; this stand-in has no use for it.
 */
package com.facebook.drawee.c;

public class b_2 {

	public boolean d_3;
}
