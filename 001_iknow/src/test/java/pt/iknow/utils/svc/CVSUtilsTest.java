/*
 * Integration tests of CVSUtils against a real pserver on a loopback port. startServer picks a
 * free port, launches the server script and polls until the port accepts connections. It then
 * creates the demo module and points CVSUtils at a work directory under a temporary home.
 * stopServer kills the server and deletes that home. CVSUtils keeps its settings in static fields,
 * so tests that switch the work directory or the port call init again in a finally block to
 * restore them. The tests share one checkout, and some of them change it.
 */
package pt.iknow.utils.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ice.cvsc.CVSProject;

/**
 * Runs against Debian's cvs server, started through stubs/cvs-pserver.sh on a free loopback port
 * with a repository in a temporary folder, holding the demo module of stubs/cvs-demo-module.sh.
 */
public class CVSUtilsTest {

	private static final String MODULE = "tp_transactions";
	private static Process server;
	private static File home;
	private static int port;

	private static void init(String workDir) {
		CVSUtils.init("localhost", port, "demo_user", "", home + "/root", new File(home, workDir).getPath(),
				new File(home, "tmp").getPath(), Logger.getLogger("iKnow.Utils.CVS"), true);
	}

	/**
	 * Runs the command with the test's console and fails unless it exits with 0.
	 */
	private static void run(String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("cvs").toFile();
		// Passing ownerOnly as false grants traversal and read permission to every user, not only
		// the owner.
		home.setExecutable(true, false);
		home.setReadable(true, false);
		// Binding port 0 makes the system choose a free port. The socket is closed at once so the
		// server can take that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder("bash", "../stubs/cvs-pserver.sh", home + "/root", "" + port).inheritIO().start();
		// Polls every 100 ms. After 101 failed connections, about ten seconds, the last error
		// fails the setup.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (i == 100) throw e;
				Thread.sleep(100);
			}
		}
		run("bash", "../stubs/cvs-demo-module.sh", ":pserver:demo_user:@localhost:" + port + home + "/root");
		init("work");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		run("rm", "-rf", home.getPath());
	}

	/**
	 * Reads a file under the temporary home as text in the platform charset.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(home, path).toPath()));
	}

	@Test
	public void checkOutFetchesTheModule() throws Exception {
		assertTrue(CVSUtils.checkOut(MODULE));
		assertEquals("Transactions 2\n", read("work/tp_transactions/Transactions2.jar"));
	}

	@Test
	public void diffAgainstTheWorkingFile() {
		DiffInfo diff = CVSUtils.fileDiff(CVSUtils.getProject(MODULE), "CH01.def", "1.1");
		assertEquals("Local", diff.getNewVersion());
		DiffItem changed = (DiffItem) diff.getChangedItems().next();
		assertEquals("linha 2\n", changed.getOldContent());
		assertEquals("linha dois\n", changed.getNewContent());
		DiffItem added = (DiffItem) diff.getAddedItems().next();
		assertNull(added.getOldContent());
		assertEquals("linha 4\n", added.getNewContent());
		assertFalse(diff.getRemovedItems().hasNext());
	}

	@Test
	public void diffBetweenTwoRevisionsKeepsTheirOrderAndDates() {
		CVSProject project = CVSUtils.getProject(MODULE);
		DiffInfo diff = CVSUtils.fileDiff(project, "CH01.def", "1.2", "1.1");
		assertEquals("1.2", diff.getOldVersion());
		assertEquals("1.1", diff.getNewVersion());
		assertEquals("linha dois\n", ((DiffItem) diff.getChangedItems().next()).getOldContent());
		DiffItem removed = (DiffItem) diff.getRemovedItems().next();
		assertEquals("linha 4\n", removed.getOldContent());
		assertNull(removed.getNewContent());
		assertFalse(diff.getAddedItems().hasNext());
		// The first log entry is the newest revision, 1.2, so its date must be the old date.
		assertEquals(((LogItem) CVSUtils.fileLog(project, "CH01.def").getLogs().get(0)).getDate(), diff.getOldDate());
	}

	@Test
	public void listHoldsTheFilesOfTheModule() {
		assertTrue(Arrays.asList(CVSUtils.fileList(CVSUtils.getProject(MODULE)))
				.containsAll(Arrays.asList("CH01.def", "Transactions.jar", "Transactions2.jar")));
	}

	@Test
	public void logHasEveryRevisionWithItsCountsAndTags() {
		CVSProject project = CVSUtils.getProject(MODULE);
		LogInfo log = CVSUtils.fileLog(project, "CH01.def");
		assertEquals("CH01.def", log.getFileName());
		Iterator items = log.getLogItemsIterator();
		// cvs log lists revisions newest first, so 1.2 comes before 1.1.
		LogItem last = (LogItem) items.next();
		assertEquals("1.2", last.getRevision());
		assertEquals("demo_user", last.getUser());
		// Revision 1.2 added two lines and removed one compared with 1.1.
		assertEquals(2, last.getAddedLines());
		assertEquals(1, last.getRemovedLines());
		assertEquals("Segunda versao", last.getComments());
		LogItem first = (LogItem) items.next();
		assertEquals("1.1", first.getRevision());
		assertEquals("Initial revision", first.getComments());
		// The initial revision has no lines: field, so both counts default to 0.
		assertEquals(0, first.getAddedLines());
		// Tags are read from the log header, and this tag points at 1.1.1.1.
		assertEquals("1.1.1.1", CVSUtils.fileLog(project, "Transactions.jar").getTagVersion("TRX_20040818152022"));
	}

	@Test
	public void statusGivesBothRevisions() {
		StatusInfo status = CVSUtils.fileStatus(CVSUtils.getProject(MODULE), "Transactions2.jar");
		assertEquals("Up-to-date", status.getStatus());
		assertEquals("1.1.1.1", status.getWorkRevision());
		assertEquals("1.1.1.1", status.getRevision());
	}

	@Test
	public void fileUpdateTakesTheRevision() throws Exception {
		CVSProject project = CVSUtils.getProject(MODULE);
		// Moves the working file back to 1.1, which status then reports as its working revision.
		assertTrue(CVSUtils.fileUpdate(project, "Transactions.jar", "1.1"));
		assertEquals("1.1", CVSUtils.fileStatus(project, "Transactions.jar").getWorkRevision());
	}

	@Test
	public void updateBringsNewFolders() throws Exception {
		CVSProject project = CVSUtils.getProject(MODULE);
		// Switches CVSUtils to a second checkout under other, then adds and commits a new folder
		// and file there. work is restored in finally, so a failure can't leave later tests
		// pointing at other.
		init("other");
		try {
			CVSProject other = CVSUtils.getProject(MODULE);
			new File(home, "other/tp_transactions/novo").mkdir();
			Files.write(new File(home, "other/tp_transactions/novo/CH02.def").toPath(), "nova\n".getBytes());
			// The directory must be added before the file inside it can be added.
			assertTrue(CVSUtils.fileAdd(other, "novo"));
			assertTrue(CVSUtils.fileAdd(other, "novo/CH02.def"));
			assertTrue(CVSUtils.fileCommit(other, "novo/CH02.def", "Novo ficheiro"));
		} finally {
			init("work");
		}
		// update -d must create the new folder in the first checkout, which never saw it.
		assertTrue(CVSUtils.update(project));
		assertEquals("nova\n", read("work/tp_transactions/novo/CH02.def"));
	}

	@Test
	public void fileContentsAtARevision() throws Exception {
		CVSProject project = CVSUtils.getProject(MODULE);
		assertEquals("linha 1\nlinha 2\nlinha 3\n", CVSUtils.getFileContents(project, "CH01.def", "1.1"));
		assertEquals("linha 1\nlinha dois\nlinha 3\nlinha 4\n", read("work/tp_transactions/CH01.def"));
	}

	@Test
	public void exportTakesThePathAtTheTag() throws Exception {
		// The export lands in tmp/dirname, where tmp is the directory given to init.
		assertTrue(CVSUtils.export(MODULE, "tp_transactions/Transactions.jar", "TRX_20040818152022", "dirname"));
		assertEquals("Transactions\n", read("tmp/dirname/Transactions.jar"));
	}

	@Test
	public void addAndCommitANewFile() throws Exception {
		CVSProject project = CVSUtils.getProject(MODULE);
		Files.write(new File(home, "work/tp_transactions/CH03.def").toPath(), "tres\n".getBytes());
		assertTrue(CVSUtils.fileAdd(project, "CH03.def"));
		assertTrue(CVSUtils.fileCommit(project, "CH03.def", "Comentario"));
		// The first commit of a new file gives revision 1.1 in the repository.
		assertEquals("1.1", CVSUtils.fileStatus(project, "CH03.def").getRevision());
	}

	@Test
	public void failedRequestsAreReportedNotThrown() {
		CVSProject project = CVSUtils.getProject(MODULE);
		// Adding a file that is already versioned fails and returns false.
		assertFalse(CVSUtils.fileAdd(project, "CH01.def"));
		assertFalse(CVSUtils.export(MODULE, "tp_transactions/Transactions.jar", "NO_SUCH_TAG", "nothing"));
		// An unknown revision yields a diff with no items, whose toString is this text.
		assertEquals("No diferences", CVSUtils.fileDiff(project, "CH01.def", "9.9").toString());
		assertEquals("", CVSUtils.getFileContents(project, "CH01.def", "9.9"));
		// Port 1 on loopback is expected to refuse connections, so every request fails. The real
		// port is restored in finally.
		int open = port;
		port = 1;
		init("work");
		try {
			assertFalse(CVSUtils.checkOut(MODULE));
			// Without a connection, the log comes back empty instead of throwing.
			assertTrue(CVSUtils.fileLog(CVSUtils.getProject(MODULE), "CH01.def").getLogs().isEmpty());
		} finally {
			port = open;
			init("work");
		}
	}

	@Test
	public void labels() {
		// Known statuses map to Portuguese labels, and unknown ones come back unchanged. A
		// DiffItem's text starts with the label of its kind, chosen by which side is null.
		assertEquals("Actualizado", CVSUtils.getStatusLabel("Up-to-date"));
		assertEquals("Necessita de actualizacao", CVSUtils.getStatusLabel("Needs Patch"));
		assertEquals("Something new", CVSUtils.getStatusLabel("Something new"));
		assertTrue(new DiffItem("a", null).toString().startsWith("Removido"));
		assertTrue(new DiffItem(null, "b").toString().startsWith("Adicionado"));
		assertTrue(new DiffItem("a", "b").toString().startsWith("Alterado"));
	}

}
