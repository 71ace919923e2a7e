/*
 * Runs the Renamer MIDlet inside a headless MicroEmulator whose emulated file system sits under
 * user.home, then checks both its screens and the real files on disk. A one-time setup points
 * user.home at a fresh temp directory before any emulator starts. Each test builds folders on the
 * card, starts the emulator and sends commands by priority to the current screen. Because
 * current() waits for the display queue, each press acts on the screen the previous one left.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Renamer as MicroEmulator runs it, driven through its screens; files live on the card c/
public class RenamerTest {

	/**
	 * Root of the emulated card c/, set once in home(); every path given to folder() and disk() is
	 * relative to it, and tests keep apart by using different top folders.
	 */
	static File card;
	static Renamer midlet;

	@BeforeClass
	public static void home() throws Exception {
		File home = Files.createTempDirectory("renamer").toFile();
		// Must be set before the first Headless start so the emulator's file system and roots land
		// in the temp directory.
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.awt.headless", "true");
		card = new File(home, ".microemulator/filesystem/c");
		// Creating the sibling e alongside c makes the roots list read [c/, e/], as
		// startOpensRoots... asserts.
		new File(card.getParentFile(), "e").mkdirs();
	}

	// the class's fields as at load, as on a phone that starts the MIDlet anew;
	// a Renamer still running, which the emulator closes first, then saves no folder
	static void reset() {
		Renamer.currentPath = "";
		Renamer.state = 0;
		Renamer.keepOldExtension = true;
		Renamer.extensions.removeAllElements();
	}

	// a new emulator, record stores empty
	static void start() {
		reset();
		// The system class loader makes the MIDlet's Renamer the same class as this test's, so the
		// cast below and the static fields reset here refer to it; memory record stores start
		// empty on each start.
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "Renamer" });
		midlet = (Renamer) MIDletBridge.getCurrentMIDlet();
	}

	// "Выход", then the emulator starts Renamer again with the same record stores
	static void exitAndRestart() throws InterruptedException {
		press(99);
		reset();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = (Renamer) MIDletBridge.getCurrentMIDlet();
	}

	static void folder(String path, String... names) throws Exception {
		File dir = new File(card, path);
		dir.mkdirs();
		// A name ending in "/" becomes a directory and any other name an empty file; mkdir and
		// createNewFile just return false if it exists, so folder("S/gone/") then folder("S/",
		// "x.txt") both succeed.
		for (String name : names)
			if (name.endsWith("/"))
				new File(dir, name).mkdir();
			else
				new File(dir, name).createNewFile();
	}

	// a new emulator showing c/path, which holds the given files and subfolders ("name/")
	static void startIn(String path, String... names) throws Exception {
		folder(path, names);
		start();
		// The list shows folders with a trailing slash, so path must be one entry such as "T/" to
		// be found by select.
		browse("c/", path);
	}

	static String disk(String path) {
		String[] names = new File(card, path).list();
		// File.list gives no fixed order, so names are sorted for a stable string; a missing
		// folder yields null and Arrays.sort throws.
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	// the screen shown once the display has handled what is queued
	static Displayable current() throws InterruptedException {
		CountDownLatch shown = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the countdown proves the display
		// has caught up; the test fails after 5 seconds.
		Renamer.display.callSerially(shown::countDown);
		assertTrue(shown.await(5, TimeUnit.SECONDS));
		return Renamer.display.getCurrent();
	}

	static void press(int priority) throws InterruptedException {
		// Only the priority is set, so Renamer must tell commands apart by priority alone.
		midlet.commandAction(new Command("", Command.SCREEN, priority), current());
	}

	static void select(List list, String name) {
		// With no matching entry nothing changes; a name that matches twice is selected at each
		// match.
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(name))
				list.setSelectedIndex(i, true);
	}

	// "Выбор" on each name in turn
	static void browse(String... names) throws InterruptedException {
		for (String name : names) {
			select(Renamer.fileList, name);
			press(0);
		}
	}

	// from the file list: "Выделить все", "Операции", then the operation at index
	static void operation(int index) throws InterruptedException {
		press(2);
		press(4);
		Renamer.operationList.setSelectedIndex(index, true);
		press(0);
	}

	static String items(List list, boolean tickedOnly) {
		// TreeSet sorts the names and merges duplicates, so results do not depend on list order.
		java.util.TreeSet<String> names = new java.util.TreeSet<String>();
		for (int i = 0; i < list.size(); i++)
			if (!tickedOnly || list.isSelected(i))
				names.add(list.getString(i));
		return names.toString();
	}

	// "Новое", the extension typed in, "Добавить"
	static void newExtension(String extension) throws InterruptedException {
		press(2);
		Renamer.newExtensionBox.setString(extension);
		press(0);
	}

	static TextField field(int index) {
		return (TextField) Renamer.renameForm.get(index);
	}

	@Test
	public void startOpensRootsThenSavedFolderOrParentOfAGoneOne() throws Exception {
		folder("S/gone/");
		folder("S/", "x.txt");
		start();
		assertEquals("Выбор файла", current().getTitle());
		assertEquals("[c/, e/]", items(Renamer.fileList, false));
		browse("c/", "S/", "gone/");
		new File(card, "S/gone").delete();
		exitAndRestart();
		assertEquals("c/S/", Renamer.currentPath);
		assertEquals("[x.txt]", items(Renamer.fileList, false));
	}

	@Test
	public void browseEntersFoldersAndBackLeavesThem() throws Exception {
		startIn("B/", "sub/");
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals("c/B/", Renamer.currentPath);
		assertEquals("[sub/]", items(Renamer.fileList, false));
		press(1);
		assertEquals("c/", Renamer.currentPath);
		press(1);
		press(1);
		assertEquals("", Renamer.currentPath);
		assertEquals("[c/, e/]", items(Renamer.fileList, false));
	}

	@Test
	public void tickOneOrAllFilesThenCancelOrOpenOperations() throws Exception {
		startIn("T/", "a.txt", "b.txt", "d/");
		browse("b.txt");
		assertEquals("Выделить", current().getTitle());
		assertEquals("[b.txt]", items(Renamer.fileList, true));
		press(3);
		assertEquals("Выбор файла", current().getTitle());
		press(2);
		assertEquals("[a.txt, b.txt]", items(Renamer.fileList, true));
		press(4);
		assertSame(Renamer.operationList, current());
		press(1);
		assertEquals("Выделить", current().getTitle());
	}

	@Test
	public void numberingCountsTickedFilesFromStartNumber() throws Exception {
		startIn("N/", "x.jpg", "y.png", "z.gif");
		// The list order is not assumed; names are read back from it.
		String first = Renamer.fileList.getString(0), middle = Renamer.fileList.getString(1),
				last = Renamer.fileList.getString(2);
		browse(first);
		Renamer.fileList.setSelectedIndex(2, true);
		press(4);
		Renamer.operationList.setSelectedIndex(0, true);
		press(0);
		field(0).setString("p");
		field(1).setString("009");
		field(2).setString("e");
		press(0);
		// Start "009" gives 009 then 010 with its width kept, and substring(1) keeps the old
		// extension, so "x.jpg" becomes "p009e.jpg"; the unticked middle file is untouched.
		String[] expected = { "p009e" + first.substring(1), "p010e" + last.substring(1), middle };
		Arrays.sort(expected);
		assertEquals(Arrays.toString(expected), disk("N"));
	}

	@Test
	public void numberingWithoutStartNumberOrOldExtension() throws Exception {
		startIn("M/", "a.jpg");
		operation(0);
		field(1).setString("");
		press(0);
		assertSame(Renamer.renameForm, current());
		// An empty start number keeps the form open and renames nothing.
		assertEquals("[a.jpg]", disk("M"));
		press(2);
		field(1).setString("7");
		press(0);
		// After priority 2 the new name carries no extension: a.jpg becomes just 7.
		assertEquals("[7]", disk("M"));
	}

	@Test
	public void addExtensionFromSavedList() throws Exception {
		startIn("A/", "a.jpg", "s/");
		operation(1);
		// With no saved extension, choosing does nothing to the files.
		press(0);
		assertEquals("[a.jpg, s]", disk("A"));
		operation(1);
		press(2);
		Renamer.newExtensionBox.setString("");
		press(0);
		// An empty extension is refused and the box stays shown.
		assertSame(Renamer.newExtensionBox, current());
		Renamer.newExtensionBox.setString(".txt");
		press(0);
		newExtension("bak");
		select(Renamer.extensionList, "bak");
		press(3);
		// ".txt" is kept as "txt", and the deleted "bak" is gone.
		assertEquals("[txt]", items(Renamer.extensionList, false));
		select(Renamer.extensionList, "txt");
		press(0);
		// The folder s is left alone while the file gains .txt.
		assertEquals("[a.jpg.txt, s]", disk("A"));
	}

	@Test
	public void removeExtensionDropsTheLastOne() throws Exception {
		startIn("R/", "a.jpg", "b.tar.gz", "c");
		operation(2);
		press(1);
		assertSame(Renamer.operationList, current());
		Renamer.operationList.setSelectedIndex(2, true);
		press(0);
		press(0);
		// Only the part after the last dot goes, so b.tar.gz becomes b.tar, and c without a dot
		// stays as is.
		assertEquals("[a, b.tar, c]", disk("R"));
	}

	@Test
	public void replaceExtensionOfMatchingFiles() throws Exception {
		startIn("X/", "a.jpg", "b.gif", "cjpg");
		operation(3);
		newExtension("jpg");
		newExtension("png");
		assertSame(Renamer.replaceForm, current());
		Renamer.oldExtensionGroup.setSelectedIndex(0, true);
		Renamer.newExtensionGroup.setSelectedIndex(1, true);
		press(0);
		// cjpg has no dot, so it does not match jpg and keeps its name.
		assertEquals("[a.png, b.gif, cjpg]", disk("X"));
	}

	@Test
	public void aboutAndBack() throws Exception {
		start();
		press(98);
		assertSame(Renamer.aboutForm, current());
		press(1);
		assertSame(Renamer.fileList, current());
	}

	@Test
	public void exitSavesFolderAndExtensionsForNextStart() throws Exception {
		startIn("Q/", "a.jpg");
		operation(1);
		newExtension("txt");
		press(1);
		press(1);
		press(3);
		exitAndRestart();
		// The folder open at exit is reopened on the next start, along with the extension added
		// before it.
		assertEquals("c/Q/", Renamer.currentPath);
		assertEquals("[a.jpg]", items(Renamer.fileList, false));
		assertEquals("[txt]", Renamer.extensions.toString());
	}
}
