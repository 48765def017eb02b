package dordalix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** FtpClient against an in-process Apache FtpServer set up from config.properties. */
public class FtpClientTest {
	private static FtpServer server;
	private static File home;

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ConfigReader.getInt("img.ftp.port"));
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(ConfigReader.get("img.ftp.username"));
		user.setPassword(ConfigReader.get("img.ftp.password"));
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		server = serverFactory.createServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * getBytes uses the platform default charset; these texts are ASCII, so readFile's GBK
	 * decoding gives them back unchanged.
	 */
	private static byte[] bytes(String text) {
		return text.getBytes();
	}

	@Test
	public void ftpJob() throws Exception {
		FtpClient ftp = new FtpClient();
		// With false the name stays a.txt, and the returned path carries the /img prefix.
		String plain = ftp.upload("/2026/12", "a.txt", new ByteArrayInputStream(bytes("hello ftp")), false);
		assertEquals("/img/2026/12/a.txt", plain);
		assertEquals("hello ftp", new String(Files.readAllBytes(new File(home, "img/2026/12/a.txt").toPath())));
		// The three-argument upload inserts an underscore and digits before the extension, so
		// b.png is stored under a name like b_ plus digits plus .png.
		String stamped = new FtpClient().upload("/2026/12", "b.png", new ByteArrayInputStream(bytes("png")));
		assertTrue(stamped, stamped.matches("/img/2026/12/b_\\d+\\.png"));

		TreeSet<String> names = new TreeSet<String>();
		for (FTPFile file : ftp.listFiles("/2026/12")) {
			names.add(file.getName());
		}
		// The listing must hold exactly the two uploaded names; the suffixed one is cut from the
		// returned path after its last slash.
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt", stamped.substring(stamped.lastIndexOf('/') + 1))), names);
		assertEquals("hello ftp", ftp.readFile(plain, "GBK"));

		Map info = ftp.getFileInfo("/2026/12/a.txt");
		assertEquals("a.txt", info.get("fileName"));
		// fileSize is a Long: 9 bytes for hello ftp.
		assertEquals(9L, info.get("fileSize"));
		assertEquals("hello ftp", info.get("fileContent"));

		MockHttpServletResponse response = new MockHttpServletResponse();
		ftp.downloadFile(plain, response);
		assertEquals("attachment;filename=a.txt", response.getHeader("Content-Disposition"));
		assertArrayEquals(bytes("hello ftp"), response.getContentAsByteArray());

		assertTrue(ftp.isDirectoryExist("/2026/12"));
		assertFalse(ftp.isDirectoryExist("/2026/13"));
		// Every missing level, x, y and z, is expected to be created.
		ftp.createRemoteDir("/x/y/z");
		assertTrue(new File(home, "img/x/y/z").isDirectory());

		File local = Files.createTempDirectory("batch").toFile();
		Files.write(new File(local, "top.txt").toPath(), bytes("top"));
		new File(local, "sub").mkdir();
		Files.write(new File(local, "sub/inner.txt").toPath(), bytes("inner"));
		ftp.batchUpload(local.getPath(), "/batch");
		// Files inside subfolders are uploaded too and get the digit suffix, so the checks count
		// matching names rather than look up exact ones.
		assertEquals(1, new File(home, "img/batch").list((dir, name) -> name.matches("top_\\d+\\.txt")).length);
		assertEquals(1, new File(home, "img/batch/sub").list((dir, name) -> name.matches("inner_\\d+\\.txt")).length);

		ftp.removeFile(plain);
		assertFalse(new File(home, "img/2026/12/a.txt").exists());
	}

	@Test
	public void refusedLoginAndStoreThrow() throws Exception {
		FtpClient wrong = new FtpClient();
		wrong.setFtpPassword("wrong");
		assertThrows(IOException.class, () -> wrong.isDirectoryExist("/"));
		FtpClient ftp = new FtpClient();
		ftp.createRemoteDir("/taken/dir");
		// a file cannot be stored over a folder
		assertThrows(IOException.class, () -> ftp.upload("/taken", "dir", new ByteArrayInputStream(bytes("x")), false));
	}
}
