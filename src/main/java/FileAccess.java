/**
 * Picks one file-system backend when the class loads. It probes for the Siemens FileConnection
 * class, then the javax.microedition one; if both exist the later probe wins, and fileApi stays -1
 * if neither does. listFiles and rename forward to the chosen subclass, or return null or do
 * nothing when none was found. parentPath drops the last character and cuts after the last
 * remaining slash, so "a/b/" gives "a/" and "c:/" gives "".
 */
public abstract class FileAccess {

	final static int COM_SIEMENS = 0;
	final static int JAVAX_MICROEDITION = 1;

	static int fileApi = -1;

	static {
		try {
			Class.forName("com.siemens.mp.io.file.FileConnection");
			fileApi = COM_SIEMENS;
		} catch (ClassNotFoundException e) {
		}
		try {
			Class.forName("javax.microedition.io.file.FileConnection");
			fileApi = JAVAX_MICROEDITION;
		} catch (ClassNotFoundException e) {
		}

	}

	static String parentPath(String path) {
		String ppath = path.substring(0, path.length() - 1);
		int slash = ppath.indexOf('/');
		if (slash < 0)
			return "";
		else
			return ppath.substring(0, ppath.lastIndexOf('/') + 1);
	}

	static String[] listFiles(String path) {
		switch (fileApi) {
		case COM_SIEMENS:
			return SiemensFileAccess.listFiles(path);
		case JAVAX_MICROEDITION:
			return StandardFileAccess.listFiles(path);
		}
		return null;
	}

	static void rename(String path, String name) {
		switch (fileApi) {
		case COM_SIEMENS:
			SiemensFileAccess.rename(path, name);
			break;
		case JAVAX_MICROEDITION:
			StandardFileAccess.rename(path, name);
			break;
		}
	}
}
