/*
 * Uploads, lists, reads, downloads, deletes and probes files on an FTP server whose address, port,
 * credentials and root path come from ConfigReader at construction and may be replaced through the
 * setters. Each public operation other than the setters follows one cycle on the single shared
 * FTPClient: loginFtp connects and logs in, most paths get the root prefix from getFtpRootPath,
 * the work runs, and a finally block disconnects. Because that connection object is shared, calls
 * on one instance must run one at a time. Uploads create missing remote folders through
 * changeWorkingDir and createDir, and may append a seconds timestamp to file names.
 */
package dordalix.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <p>图片的ftp操作类</p>
 * 
 */
public class FtpClient {
	protected  Logger  log  = LoggerFactory.getLogger(getClass());
	private static final String SEPARATOR = "/";
	private static final String UNDERLINE="_";
	private static final String DOT = ".";
	// 远程ftp服务编码
	private static final String ENCODING = "GBK";

	/**
	 * Connected only during a call: every operation connects it in loginFtp and disconnects it in
	 * its finally block.
	 */
	private FTPClient ftpClient = new FTPClient();
	private String ftpServerAddr;
	private int ftpServerPort;
	private String ftpUsername;
	private String ftpPassword;
	/**
	 * Prefix added by getFtpRootPath; a path that already contains this text anywhere is left
	 * unchanged.
	 */
	private String ftpRootPath;	 

	public FtpClient(){
		// Settings are read once here; setters called later take effect at the next loginFtp.
		getConfigParams();
	}

	/**
	 * <p>ftp图片上传</p>
	 * @param ftpDir
	 * @param filename
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public String upload(String ftpDir, String filename, InputStream in) throws Exception {
		// Defaults to adding the timestamp, so "a.png" is stored as "a_T.png", where T is the
		// current epoch seconds.
		return upload(ftpDir, filename, in, true);
	}

	/**
	 * <p>ftp图片上传,是否给文件名拼接时间戳</p>
	 * @param ftpDir
	 * @param filename
	 * @param in
	 * @param withTimeStamp
	 * @return
	 * @throws Exception
	 */
	public String upload(String ftpDir, String filename, InputStream in, boolean withTimeStamp) throws Exception {
		try {
			loginFtp();

			ftpDir = getFtpRootPath(ftpDir);

			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// Must come before storeFile, which receives only the bare file name and so stores it
			// relative to this working directory.
			changeWorkingDir(ftpDir);

			if(withTimeStamp){
				filename = convertToNameWithTimestamp(filename);
			}

			// Store the name re-encoded as GBK bytes read back as ISO-8859-1, so the control
			// channel sends GBK bytes. A refused store throws, so no path is returned for it.
			if (!ftpClient.storeFile(encodingConvert(filename), in)) {
				throw new IOException("ftp上传失败:" + ftpClient.getReplyString());
			}
		} finally {
			// The caller's stream is closed here whether the store succeeded or threw.
			IOUtils.closeQuietly(in);
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}
		// The returned path uses the timestamped name but the un-encoded form.
		return new StringBuilder(ftpDir).append(SEPARATOR).append(filename).toString();
	}


	/**
	 * <p>ftp图片批量上传</p>
	 * @param localDir
	 * @param ftpDir
	 * @throws Exception
	 */
	public void batchUpload(String localDir, String ftpDir) throws Exception {
		try {
			loginFtp();

			ftpDir = getFtpRootPath(ftpDir);

			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// Creates a missing target folder first, as upload does, or the files at its top level are refused.
			changeWorkingDir(ftpDir);

			// listFiles returns null when localDir is missing or not a directory.
			File[] files = new File(localDir).listFiles();
			if (files == null) {
				throw new IOException("目录不存在:" + localDir);
			}

			// The recursive overload reuses this logged-in session and builds absolute remote
			// paths from ftpDir, so files go under the rooted folder.
			upload(files, ftpDir);

		} finally {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}
	}


	/**
	 * 显示 某个目录下的文件和目录
	 * 
	 * @param ftpDir 不包含根路径 只需 例如 /320/321
	 * @return
	 * @throws Exception
	 */
	public FTPFile[] listFiles(String ftpDir) throws Exception {
		FTPFile[] files = null;

		try {
			loginFtp();
			ftpDir = getFtpRootPath(ftpDir);
			files = ftpClient.listFiles(ftpDir);
		} finally {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}
		return files;
	}

	/**
	 * 读取文件内容
	 * 
	 * @param filePath 文件路径
	 * @param charsetName 文件编码
	 * @return
	 * @throws Exception
	 */
	public String readFile(String filePath, String charsetName) throws Exception {
		ByteArrayOutputStream fos = null;
		try {
			loginFtp();
			// ASCII mode lets line endings be translated during transfer; the collected bytes are
			// then decoded with the caller's charset.
			ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
			fos = new ByteArrayOutputStream(); 
			// filePath is used as given here, without the root prefix that upload and listFiles
			// add.
			ftpClient.retrieveFile(encodingConvert(filePath), fos);
			fos.flush();
			return fos.toString(charsetName);
		} finally {
			IOUtils.closeQuietly(fos);
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}

	}

	/**
	 * 下载文件
	 * 
	 * @param filePath
	 */
	public void downloadFile(String filePath, HttpServletResponse response) throws Exception {
		OutputStream fos = null;

		try {
			loginFtp();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);	
			// reset drops headers and buffered body already set, so only the download headers
			// below are sent; the response must not yet be committed.
			response.reset();
			response.setContentType("application/octet-stream;charset="+ENCODING);  
			response.setCharacterEncoding(ENCODING);
			// Only the text after the last "/" names the download: "a/b/c.png" gives "c.png", and
			// a path with no "/" gives lastIndexOf -1, so the whole path is used. Its GBK bytes
			// are carried as ISO-8859-1 characters so the header bytes stay GBK.
			response.addHeader("Content-Disposition", "attachment;filename=" +
					new String(filePath.substring(filePath.lastIndexOf(SEPARATOR)+1,
							filePath.length()).getBytes(ENCODING),"ISO8859-1"));
			fos = new BufferedOutputStream(response.getOutputStream());
			response.setContentType("application/x-msdownload");   
			// The file streams into the servlet output through the buffer, which is flushed before
			// the finally closes it.
			ftpClient.retrieveFile(encodingConvert(filePath),fos);
			fos.flush();
		} finally {
			IOUtils.closeQuietly(fos);
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}

	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 */
	public void removeFile(String filePath) throws Exception {

		try {
			loginFtp();
			// The path reaches deleteFile as given, with no root prefix and no GBK conversion.
			ftpClient.deleteFile(filePath);
		} finally {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}
	}

	/**
	 * 判断远程目录是否存在
	 * 
	 * @param dirPath
	 */
	public boolean isDirectoryExist(String dirPath) throws Exception {
		boolean isExist = false;

		try {
			loginFtp();
			dirPath = getFtpRootPath(dirPath);
			// Changing into the directory is the existence test; a missing path, or one that is
			// not a directory, is refused and false is returned.
			if (ftpClient.changeWorkingDirectory(dirPath)) {
				isExist = true;
			}
		} finally {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}

		return isExist;
	}


	/**
	 * 创建远程目录
	 * 
	 * @param currentDir
	 */
	public void createRemoteDir(String currentDir) throws Exception {
		try {
			loginFtp();
			currentDir = getFtpRootPath(currentDir);
			createDir(currentDir);	
		} finally {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}  
	}


	/**
	 * 获取文件信息
	 * 
	 * @param filePath /327/323  不包含根路径
	 * @return
	 * @throws Exception
	 */
	public Map getFileInfo(String filePath) throws Exception {
		Map map = new HashMap();

		try {
			loginFtp();
			filePath = getFtpRootPath(filePath);

			// Only entries that are files fill the map; its keys are fixed, so with several files
			// the last one's values remain.
			FTPFile[] files = ftpClient.listFiles(filePath);
			for (FTPFile file : files) {
				if (file.isFile()) {
					map.put("fileName", file.getName());
					map.put("fileSize", file.getSize());
					map.put("user", file.getUser());
					map.put("fileType", file.getType());
					// The stream from retrieveFileStream is closed and the transfer completed before
					// the next command.
					InputStream is = ftpClient.retrieveFileStream(encodingConvert(filePath));
					// The content is always decoded as GBK, whatever encoding the file itself
					// uses.
					String fileContent = IOUtils.toString(is, ENCODING);
					is.close();
					ftpClient.completePendingCommand();
					map.put("fileContent", fileContent);
				}
			}
		} finally {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		}
		return map;
	}

	// //////ftp公共部分//////////////

	private void loginFtp() throws IOException{
		// A refused login throws; the caller's finally still disconnects because the socket is
		// already connected.
		ftpClient.connect(ftpServerAddr, ftpServerPort);
		if (!ftpClient.login(ftpUsername, ftpPassword)) {
			throw new IOException("ftp登录失败:" + ftpClient.getReplyString());
		}
		// Passive mode is set after connecting, because connecting puts the client back in its
		// default active data mode.
		ftpClient.enterLocalPassiveMode();
		ftpClient.setControlEncoding(ENCODING);
	}

	//通过 ConfigReader 读取ftp配置
	private void getConfigParams(){
		ftpServerAddr = ConfigReader.get("img.ftp.addr");
		ftpServerPort = ConfigReader.getInt("img.ftp.port");
		ftpUsername = ConfigReader.get("img.ftp.username");
		ftpPassword = ConfigReader.get("img.ftp.password");
		ftpRootPath = ConfigReader.get("img.ftp.rootpath");
	}

	/**
	 * 进入ftp工作目录，不存在则先创建
	 * 
	 * @param filePath 工作目录
	 * @throws IOException
	 */
	private void changeWorkingDir(String filePath) throws IOException {
		// When the first change fails the path is created and entered again; the second result is
		// not checked, so a failure shows up only at the later storeFile.
		if (!ftpClient.changeWorkingDirectory(filePath)) {
			createDir(filePath);
		}

		ftpClient.changeWorkingDirectory(filePath);
	}

	/**
	 * 文件目录递归上传
	 * 
	 * @param files
	 * @param filePath
	 * @throws IOException
	 */
	private void upload(File[] files, String filePath) throws IOException {

		for (File file : files) {
			if (file.isDirectory()) {
				String workingDir = new StringBuilder(filePath).append(SEPARATOR).append(
						file.getName()).toString();
				// The subfolder and any missing parents are made before recursing, so its children
				// land under the joined path.
				createDir(workingDir);
				upload(file.listFiles(), workingDir);
			} else if (file.isFile()) {

                // 文件名
				String fileName = convertToNameWithTimestamp(file.getName());
				String remotePath = new StringBuilder(filePath).append(SEPARATOR).append(
						fileName).toString();

				InputStream is = null;

				try {
					is = new FileInputStream(file);
					// Stores by absolute path, so the working directory does not matter here; a
					// refused store throws and stops the rest of the batch.
					if (!ftpClient.storeFile(remotePath, is)) {
						throw new IOException("ftp上传失败:" + ftpClient.getReplyString());
					}
				} finally {
					IOUtils.closeQuietly(is);
				}
			}
		}
	}

	/**
	 * 循环多级创建目录
	 * 
	 * @param dirPath
	 * @throws IOException
	 */
	private void createDir(String dirPath) throws IOException {

		// For "/img/a/b": position 6, parent "/img/a"; if making that fails, the recursion makes
		// "/img" then "/img/a", and finally "/img/a/b" is made. A path like "/img" has position 0,
		// so nothing is created.
		int lastDirLevelPos = dirPath.lastIndexOf(SEPARATOR);
		if(lastDirLevelPos > 0){
			String parentLevel = dirPath.substring(0, lastDirLevelPos);
			if(!ftpClient.makeDirectory(parentLevel)){
				createDir(parentLevel);
			}
			// The result is ignored, so a folder that already exists passes without error.
			ftpClient.makeDirectory(dirPath);
		}

	}

	/**
	 * 文件名字拼接时间戳（秒）
	 * @param fileName
	 * @return
	 */
	private String convertToNameWithTimestamp(String fileName){
		// Only the last dot splits the suffix: "a.b.png" becomes "a.b_T.png", "readme" becomes
		// "readme_T", and ".png" (dot at 0) becomes "_T.png".
		int suffixDot = fileName.lastIndexOf(DOT);
		if(suffixDot<0){
			fileName = new StringBuilder(fileName).append(UNDERLINE).append(System.currentTimeMillis()/1000).toString();
		}else{
			fileName = new StringBuilder(fileName.substring(0,suffixDot)).append(UNDERLINE).append(System.currentTimeMillis()/1000).append(fileName.substring(suffixDot, fileName.length())).toString();
		}
		return fileName;
	}

	/**
	 * 给文件目录增加根目录，已包含根目录时原样返回
	 * 
	 * @param ftpDir
	 * @return
	 */
	private String getFtpRootPath(String ftpDir){
		// With root "/img", "/320/321" becomes "/img/320/321", while "/img/320" is returned as is.
		if(ftpDir.contains(ftpRootPath)) {
			return ftpDir;
		} else {
			return new StringBuilder(ftpRootPath).append(ftpDir).toString();
		}
		
	}

	/**
	 * ftp字符编码转换
	 * @param filePath
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String encodingConvert(String filePath) throws UnsupportedEncodingException { 
		// Each GBK byte becomes one char in the range 0 to 255, so a two-byte Chinese character
		// turns into two chars.
		return new String(filePath.getBytes(ENCODING), "ISO-8859-1");		
	}

	public void setFtpServerAddr(String ftpServerAddr) {
		this.ftpServerAddr = ftpServerAddr;
	}

	public void setFtpServerPort(int ftpServerPort) {
		this.ftpServerPort = ftpServerPort;
	}

	public void setFtpUsername(String ftpUsername) {
		this.ftpUsername = ftpUsername;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	public void setFtpRootPath(String ftpRootPath) {
		this.ftpRootPath = ftpRootPath;
	}
}
