/*
 * Stand-in for the image library's entry point (stubs/): a() gives a new controller builder.
 */
package com.facebook.drawee.a.a;

public class b_2 {

	public static d a() {
		return new d();
	}
}
