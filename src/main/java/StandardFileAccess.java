import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class StandardFileAccess extends FileAccess {

	/**
	 * An empty path lists the roots. Returns null on an I/O failure, which makes loadFiles climb
	 * to the parent.
	 */
	static String[] listFiles(String path) {
		try {
			Enumeration e;
			if (path == "") {
				e = FileSystemRegistry.listRoots();
			} else {
				FileConnection conn = (FileConnection) Connector
						.open("file:///" + path);
				e = conn.list();
				conn.close();
			}
			Vector v = new Vector();
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
			String[] list = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				list[i] = (String) v.elementAt(i);
			}
			return list;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * FileConnection.rename takes a bare name and keeps the file in its folder, so no path is
	 * passed. Failures are ignored.
	 */
	static void rename(String path, String name) {
		try {
			FileConnection conn = (FileConnection) Connector
					.open("file:///" + path);
			conn.rename(name);
			conn.close();
		} catch (Exception e) {
		}
	}

}
