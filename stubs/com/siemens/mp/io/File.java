// Stand-in for the Siemens phones' own file API (a device's, served by no
// registry), for compiling only: it is never packed in the MIDlet jar.
package com.siemens.mp.io;

import java.io.IOException;

public class File {

	public static int rename(String source, String dest) throws IOException {
		throw new IOException("no Siemens file system here");
	}
}
