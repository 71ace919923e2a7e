// Stand-in for the Siemens phones' own file API (a device's, served by no
// registry), for compiling only: it is never packed in the MIDlet jar.
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {

	Enumeration list() throws IOException;
}
