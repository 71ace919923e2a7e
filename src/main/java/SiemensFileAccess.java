import com.siemens.mp.io.File;
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class SiemensFileAccess extends FileAccess {

	/**
	 * An empty path lists the roots. Returns null when the folder cannot be opened or listed,
	 * which makes loadFiles move up a level.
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
	 * The target is the source's folder plus the new name: "a/x.txt" with "y" goes to "a/y".
	 * Failures are ignored.
	 */
	static void rename(String path, String name) {
		try {
			File.rename(path, parentPath(path) + name);
		} catch (Exception e) {
		}
	}
}
