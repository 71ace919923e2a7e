/*
 * A MIDlet that browses the file system through FileAccess and batch-renames the entries marked in
 * a multi-select list. It can number them with a prefix, a zero-padded counter and a suffix;
 * append a chosen extension; strip the last extension; or swap one extension for another.
 * commandAction dispatches on state and on the pressed command's priority, sets the next state and
 * usually ends in show(), which puts that state's screen on the display. The browsed folder and
 * the user's extension list persist in record stores, stored as two bytes per char.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Renamer extends MIDlet implements CommandListener {

	static Display display;

	static List fileList, operationList, extensionList;
	static String currentPath = "";
	static String selectedPath, selectedName;
	static String prefix, suffix;
	static TextBox newExtensionBox;
	static Form aboutForm, renameForm, replaceForm;
	static Alert confirmAlert;
	static Command renameModeCommand;
	static ChoiceGroup oldExtensionGroup, newExtensionGroup;
	/**
	 * Extensions are held without a leading dot; the extension list and both replace pop-ups are
	 * refilled from this vector, and destroyApp saves it.
	 */
	static Vector extensions = new Vector();
	// state selects the current screen, see show()
	static int state, returnState, numberWidth, counter;
	/**
	 * Toggled by the rename form's priority-2 command, whose label starts with + or - to match.
	 */
	static boolean keepOldExtension = true;

	public Renamer() {
		display = Display.getDisplay(this);

		renameModeCommand = new Command((keepOldExtension ? "+" : "-")
				+ " \u0421\u0442\u0430\u0440\u043e\u0435 \u0440\u0430\u0441\u0448.", Command.ITEM, 2);

		aboutForm = new Form("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435");
		aboutForm.append("(c) Author 2006\ne-mail: author@mail.example\nICQ: 000000000");
		aboutForm.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1));
		aboutForm.setCommandListener(this);

		operationList = createList("\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u0438");
		operationList.append("\u041f\u0440\u043e\u043d\u0443\u043c\u0435\u0440\u043e\u0432\u0430\u0442\u044c",
				null);
		operationList.append("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435",
				null);
		operationList.append("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435",
				null);
		operationList.append("\u0417\u0430\u043c\u0435\u043d\u0438\u0442\u044c \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435",
				null);
		operationList.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1));

		// commandAction reads these three fields by position 0, 1 and 2, so their order matters;
		// the number field takes at most 9 digits, which always fits in an int.
		renameForm = new Form("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b");
		renameForm.append(new TextField("\u041d\u0430\u0447\u0430\u043b\u043e \u0438\u043c\u0435\u043d\u0438",
				"", 255, TextField.ANY));
		renameForm.append(new TextField("\u041d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0439 \u043d\u043e\u043c\u0435\u0440",
				"1", 9, TextField.NUMERIC));
		renameForm.append(new TextField("\u041a\u043e\u043d\u0435\u0446 \u0438\u043c\u0435\u043d\u0438",
				"", 255, TextField.ANY));
		renameForm.addCommand(new Command("\u041f\u0435\u0440\u0435\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u0442\u044c",
				Command.OK, 0));
		renameForm.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1));
		renameForm.addCommand(renameModeCommand);
		renameForm.setCommandListener(this);

		loadExtensions();
		extensionList = createList("\u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u044f");
		extensionList.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1));
		extensionList.addCommand(new Command("\u041d\u043e\u0432\u043e\u0435", Command.SCREEN, 2));
		extensionList.addCommand(new Command("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", Command.CANCEL, 3));

		newExtensionBox = new TextBox("\u041d\u043e\u0432\u043e\u0435 \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435",
				"", 20, TextField.URL);
		newExtensionBox.addCommand(new Command("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c",
				Command.OK, 0));
		newExtensionBox.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1));
		newExtensionBox.setCommandListener(this);

		confirmAlert = new Alert("",
				"\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u044f \u0443 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u0444\u0430\u0439\u043b\u043e\u0432?",
				null, AlertType.CONFIRMATION);
		confirmAlert.addCommand(new Command("\u0414\u0430", Command.OK, 0));
		confirmAlert.addCommand(new Command("\u041d\u0435\u0442", Command.BACK, 1));
		confirmAlert.setCommandListener(this);

		replaceForm = new Form(
				"\u0417\u0430\u043c\u0435\u043d\u0438\u0442\u044c \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435");
		replaceForm.addCommand(new Command("\u041f\u0435\u0440\u0435\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u0442\u044c",
				Command.OK, 0));
		replaceForm.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1));
		replaceForm.addCommand(new Command("\u041d\u043e\u0432\u043e\u0435", Command.SCREEN, 2));
		replaceForm.setCommandListener(this);
	}

	/**
	 * Reverses stringToBytes, high byte first: {0x00, 0x41} gives 'A'. The low byte is masked so a
	 * negative byte does not spill into the high bits, and an odd trailing byte is ignored.
	 */
	static String bytesToString(byte[] bytes) {
		char[] convertArray = new char[bytes.length / 2];
		for (int i = 0, j = 0; j < convertArray.length; j++) {
			convertArray[j] = (char) ((bytes[i++] << 8) + (bytes[i++] & 0xFF));
		}
		return new String(convertArray);
	}

	/**
	 * Each char becomes two bytes, high byte first, so the array is twice the string's length, as
	 * destroyApp assumes when saving the folder.
	 */
	static byte[] stringToBytes(String string) {
		char[] convertArray = string.toCharArray();
		byte[] bytes = new byte[convertArray.length * 2];
		for (int i = 0, j = 0; i < convertArray.length; i++) {
			bytes[j++] = (byte) ((convertArray[i] >> 8) & 0xFF);
			bytes[j++] = (byte) (convertArray[i] & 0xFF);
		}
		return bytes;
	}

	/**
	 * Either branch leaves a select command of priority 0 on the list (the MIDP SELECT_COMMAND has
	 * priority 0), so choosing an item reaches commandAction as priority 0.
	 */
	static void addSelectCommand(List list) {
		try {
			Class.forName("com.siemens.mp.ui.Image");
			list.addCommand(List.SELECT_COMMAND);
		} catch (ClassNotFoundException e) {
			Command cmd = new Command("\u0412\u044b\u0431\u043e\u0440", Command.OK, 0);
			list.addCommand(cmd);
			list.setSelectCommand(cmd);
		}
	}

	// index of the last dot after the first character, or -1
	static int lastDotIndex(String string) {
		int j = -1;
		// The loop stops when indexOf returns -1 or 0, so a leading dot never counts: "a.b.c"
		// moves j to 1 then 3, while ".x" stays at -1.
		for (int i = 0; (i = string.indexOf(".", j + 1)) > 0; j = i);
		return j;
	}

	/**
	 * destroyApp recreates this store before adding records, so record ids run from 1 to n in save
	 * order; a missing store leaves the vector empty.
	 */
	static void loadExtensions() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("Extentions", false);
			int n = recordStore.getNumRecords();
			for (int i = 1; i <= n; i++) {
				extensions.addElement(bytesToString(recordStore.getRecord(i)));
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	final List createList(String label) {
		List list = new List(label, Choice.IMPLICIT);
		list.setCommandListener(this);
		addSelectCommand(list);
		return list;
	}

	/**
	 * numberWidth is the length of the typed start number, leading zeros included: start "007"
	 * gives width 3, so 7 becomes "007", 12 becomes "012" and 1000 stays "1000".
	 */
	static String padNumber(int number) {
		String string;
		for (string = "" + number; string.length() < numberWidth; string = "0"
				+ string)
			;
		return string;
	}

	/**
	 * Case 0 builds a fresh implicit list every time, so going back to browsing drops the
	 * multi-select list and its marks; cases 4 and 7 refill their items from extensions so that
	 * additions and deletions show.
	 */
	final void show() {
		switch (state) {
		case 0:
			fileList = createList("\u0412\u044b\u0431\u043e\u0440 \u0444\u0430\u0439\u043b\u0430");
			showFileList();
			return;
		case 1:
			display.setCurrent(renameForm);
			break;
		case 2:
			display.setCurrent(aboutForm);
			break;
		case 3:
			display.setCurrent(operationList);
			break;
		case 4:
			extensionList.deleteAll();
			for (int i = 0; i < extensions.size(); i++) {
				extensionList.append((String) extensions.elementAt(i), null);
			}
			display.setCurrent(extensionList);
			break;
		case 5:
			display.setCurrent(newExtensionBox);
			break;
		case 6:
			display.setCurrent(confirmAlert);
			break;
		case 7:
			replaceForm.deleteAll();
			oldExtensionGroup = new ChoiceGroup(
					"\u0421\u0442\u0430\u0440\u043e\u0435 \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435",
					Choice.POPUP);
			newExtensionGroup = new ChoiceGroup(
					"\u041d\u043e\u0432\u043e\u0435 \u0440\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u0438\u0435",
					Choice.POPUP);
			for (int i = 0; i < extensions.size(); i++) {
				oldExtensionGroup.append(
						(String) extensions.elementAt(i), null);
				newExtensionGroup.append(
						(String) extensions.elementAt(i), null);
			}
			replaceForm.append(oldExtensionGroup);
			replaceForm.append(newExtensionGroup);
			display.setCurrent(replaceForm);
			break;
		}
	}

	/**
	 * Priorities 1, 2, 98 and 99 are what the state 0 branch of commandAction keys on.
	 */
	final void showFileList() {
		fileList.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 1));
		fileList.addCommand(new Command(
				"\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u044c \u0432\u0441\u0435",
				Command.OK, 2));
		fileList.addCommand(new Command("\u041e \u043f\u0440\u043e\u0433\u0435",
				Command.ITEM, 98));
		fileList.addCommand(new Command("\u0412\u044b\u0445\u043e\u0434",
				Command.ITEM, 99));
		loadFiles();
		display.setCurrent(fileList);
	}

	/**
	 * Appends without clearing, so each caller passes a freshly created fileList. When listing
	 * gives null away from the roots, it climbs to the parent and tries again, so a saved folder
	 * that is gone falls back to the nearest readable ancestor; any exception leaves the list as
	 * filled so far.
	 */
	final void loadFiles() {
		try {
			String files[] = FileAccess.listFiles(currentPath);
			if (files != null || currentPath == "") {
				for (int i = 0; i < files.length; i++) {
					fileList.append(files[i], null);
				}
			} else {
				currentPath = FileAccess.parentPath(currentPath);
				loadFiles();
			}
		} catch (Exception e) {
		}
	}

	public void startApp() {
		// a resume keeps the folder being browsed; only the first start reads the saved one
		if (display.getCurrent() == null) {
			try {
				RecordStore recordStore = RecordStore.openRecordStore("LastFolder", false);
				currentPath = bytesToString(recordStore.getRecord(1));
				recordStore.closeRecordStore();
			} catch (Exception e) {
				// Record 1 holds the folder written by destroyApp; when the store is absent,
				// browsing starts at the roots.
				currentPath = "";
			}
		}
		show();
	}

	public void pauseApp() {
	}

	/**
	 * Each store is deleted and recreated so that it holds only the current data. The folder is
	 * written only when it is not at the roots; otherwise the next start finds no LastFolder and
	 * begins at the roots.
	 */
	public void destroyApp(boolean unconditional) {
		try {
			RecordStore.deleteRecordStore("LastFolder");
		} catch (Exception e) {
		}
		if (currentPath != "") {
			try {
				RecordStore recordStore = RecordStore
						.openRecordStore("LastFolder", true);
				recordStore.addRecord(stringToBytes(currentPath), 0,
						currentPath.length() * 2);
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
		try {
			RecordStore.deleteRecordStore("Extentions");
		} catch (Exception e) {
		}
		try {
			RecordStore recordStore = RecordStore.openRecordStore("Extentions",
					true);
			for (int i = 0; i < extensions.size(); i++) {
				byte[] extension = stringToBytes((String) extensions.elementAt(i));
				recordStore.addRecord(extension, 0, extension.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		notifyDestroyed();
	}

	/**
	 * Commands are told apart by state and then by priority, not by object, so each screen gives
	 * its commands distinct priorities. Branches that have already set the display return early;
	 * the rest reach show() at the end.
	 */
	public void commandAction(Command c, Displayable d) {
		int priority = c.getPriority();
		switch (state) {
		case 3:
			switch (priority) {
			case 0:
				// Operation index 0 leads to the numbering form (state 1), 1 to the extension list
				// (4), 2 to the removal confirmation (6) and 3 to the replace form (7).
				switch (operationList.getSelectedIndex()) {
				case 0:
					state = 1;
					break;
				case 1:
					state = 4;
					break;
				case 2:
					state = 6;
					break;
				case 3:
					state = 7;
					break;
				}
				break;
			case 1:
				// Going back reuses the existing multi-select fileList so its marks survive;
				// show() would rebuild it as a browsing list.
				state = 0;
				display.setCurrent(fileList);
				return;
			}
			break;
		case 2:
			state = 0;
			display.setCurrent(fileList);
			return;
		// Cuts each marked non-folder name at its last dot: "song.mp3.bak" becomes "song.mp3";
		// names without a dot past the first character are left alone.
		case 6:
			switch (priority) {
			case 0:
				boolean[] selected = new boolean[fileList.size()];
				fileList.getSelectedFlags(selected);
				for (int i = 0; i < selected.length; i++) {
					if (selected[i]
							&& !fileList.getString(i).endsWith("/")
							&& lastDotIndex(fileList.getString(i)) >= 0) {
						String newName = fileList.getString(i).substring(0,
								lastDotIndex(fileList.getString(i)));
						FileAccess.rename(currentPath + fileList.getString(i),
								newName);
					}
				}
				state = 0;
				break;
			case 1:
				state = 3;
				break;
			}
			break;
		// Only names ending in "." plus the old extension change: with old "txt" and new "log",
		// "a.txt" keeps its first 5 - 3 = 2 chars, "a.", and becomes "a.log".
		case 7:
			switch (priority) {
			case 0:
				String oldExtension = oldExtensionGroup
						.getString(oldExtensionGroup.getSelectedIndex()), newExtension = newExtensionGroup
						.getString(newExtensionGroup.getSelectedIndex());
				boolean[] selected = new boolean[fileList.size()];
				fileList.getSelectedFlags(selected);
				for (int i = 0; i < selected.length; i++) {
					if (selected[i]
							&& !fileList.getString(i).endsWith("/")
							&& fileList.getString(i).endsWith("." + oldExtension)) {
						String newName = fileList.getString(i).substring(0,
								fileList.getString(i).length() - oldExtension.length())
								+ newExtension;
						FileAccess.rename(currentPath + fileList.getString(i),
								newName);
					}
				}
				state = 0;
				break;
			case 1:
				state = 3;
				break;
			case 2:
				returnState = state;
				state = 5;
				break;
			}
			break;
		// After a non-empty extension is added, the OK branch runs on into the back branch and
		// returns to returnState; an empty entry keeps the box open. Only one leading dot is
		// stripped, so ".jpg" and "jpg" are stored alike.
		case 5:
			switch (priority) {
			case 0:
				String ext = newExtensionBox.getString();
				if (ext.startsWith("."))
					ext = ext.substring(1, ext.length());
				if (ext.length() != 0)
					extensions.addElement(ext);
				else
					return;
			case 1:
				state = returnState;
			}
			break;
		// With an empty extension list getSelectedIndex is -1, so getString throws and the catch
		// skips every rename.
		case 4:
			switch (priority) {
			case 0:
				try {
					String extension = extensionList.getString(extensionList
							.getSelectedIndex());
					boolean[] selected = new boolean[fileList.size()];
					fileList.getSelectedFlags(selected);
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]
								&& !fileList.getString(i).endsWith("/"))
							FileAccess.rename(currentPath
									+ fileList.getString(i), fileList
									.getString(i)
									+ "." + extension);
					}
				} catch (Exception e) {
				}
				state = 0;
				break;
			case 1:
				state = 3;
				break;
			case 2:
				returnState = state;
				state = 5;
				break;
			case 3:
				// State stays 4, so show() rebuilds the list from the shortened vector.
				extensions.removeElementAt(extensionList.getSelectedIndex());
				break;
			}
			break;
		case 1:
			switch (priority) {
			case 0:
				prefix = ((TextField) renameForm.get(0)).getString();
				String nr = ((TextField) renameForm.get(1)).getString();
				suffix = ((TextField) renameForm.get(2)).getString();
				// The width comes from the raw text, so an empty number keeps the form open. For
				// example, prefix "img", start "01" and extension kept turn "x.jpg" into
				// "img01.jpg" and the next marked file into "img02" plus its own extension;
				// counter advances only for renamed entries, in list order.
				numberWidth = nr.length();
				if (nr.length() == 0)
					return;
				counter = Integer.parseInt(nr);
				boolean[] selected = new boolean[fileList.size()];
				fileList.getSelectedFlags(selected);
				String ext = "";
				for (int i = 0; i < selected.length; i++) {
					if (selected[i]
							&& !fileList.getString(i).endsWith("/")) {
						String name = fileList.getString(i);
						try {
							// For a name with no usable dot, lastDotIndex gives -1, substring
							// throws, and the new name gets no extension.
							ext = keepOldExtension ? name.substring(lastDotIndex(name),
									name.length()) : "";
						} catch (Exception e) {
							ext = "";
						}
						FileAccess.rename(currentPath
								+ fileList.getString(i), prefix
								+ padNumber(counter++) + suffix + ext);
					}
				}
				state = 0;
				break;
			case 1:
				state = 3;
				break;
			case 2:
				// A Command's label cannot be changed, so it is swapped for a new one; returning
				// skips show() because the form is already current.
				keepOldExtension = !keepOldExtension;
				renameForm.removeCommand(renameModeCommand);
				renameModeCommand = new Command((keepOldExtension ? "+" : "-")
						+ " \u0421\u0442\u0430\u0440\u043e\u0435 \u0440\u0430\u0441\u0448.",
						Command.ITEM, 2);
				renameForm.addCommand(renameModeCommand);
				return;
			}
			break;
		case 0:
			try {
				// With nothing selected getSelectedIndex is -1 and the lookup throws, giving an
				// empty name.
				selectedName = fileList.getString(fileList.getSelectedIndex());
			} catch (Exception e) {
				selectedName = "";
			}
			switch (priority) {
			case 1:
				// At the roots there is no parent, so back does nothing.
				if (currentPath.equals(""))
					return;
				currentPath = FileAccess.parentPath(currentPath);
				break;
			case 0:
				selectedPath = currentPath + selectedName;
				if (selectedName.endsWith("/")) {
					currentPath = selectedPath;
					break;
				}
				// a plain file opens the multi-select list with it selected
			case 2:
			case 98:
				// Plain-file select (0), select all (2) and about (98) meet here; about leaves
				// before the list is rebuilt.
				if (priority == 98) {
					state = 2;
					break;
				}
				// The index is read before fileList is replaced so the same entry can be marked in
				// the new list, which is refilled from the same folder.
				int lastindex = fileList.getSelectedIndex();
				fileList = new List("\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u044c",
						Choice.MULTIPLE);
				fileList.addCommand(new Command("\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u0438",
						Command.SCREEN, 4));
				fileList.addCommand(new Command("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c",
						Command.BACK, 3));
				fileList.setCommandListener(this);
				loadFiles();
				if (priority == 2) {
					for (int i = 0; i < fileList.size(); i++) {
						if (!fileList.getString(i).endsWith("/")) {
							fileList.setSelectedIndex(i, true);
						}
					}
				} else
					fileList.setSelectedIndex(lastindex, true);
				display.setCurrent(fileList);
				return;
			case 4:
				state = 3;
				break;
			case 99:
				destroyApp(true);
				return;
			}
			break;
		}
		show();
	}
}
