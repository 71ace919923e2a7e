// Stand-in for the Siemens phones' own file API (a device's, served by no
// registry), for compiling only: it is never packed in the MIDlet jar.
package com.siemens.mp.io.file;

import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {

	public static Enumeration listRoots() {
		return new Vector().elements();
	}
}
