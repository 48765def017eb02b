/*
 * Writes spreadsheets as HTML tables that Excel can open, then ships them as a single zip. Call
 * prepareFiles once to clear old output and recreate the temp folder. For each sheet, call
 * prepareToExcel with a file number, writeContentToExcel for each row built from excelRow and
 * excelCell, then finishExcel. After that, zipExcelFiles packs the folder into the zip and
 * downloadExcelFile streams it to an HTTP response. The three writer fields hold the single sheet
 * currently open, so sheets must be written one after another.
 */
package dordalix.excel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import dordalix.util.ConfigReader;
import dordalix.util.ZipUtils;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExcelFileHelper {
	private static final Log logger = LogFactory.getLog(ExcelFileHelper.class);
	
	/**
	 * The sheet writer uses this encoding, and it matches the charset declared in the meta tag
	 * that getHeader writes.
	 */
	protected static final String CHARSET_GBK = "GB2312";
	/**
	 * Row and cell markup for data rows, with a fixed height of 19 to match the sheet's default
	 * row layout.
	 */
	protected static final String ROW_HEADER = "<tr height=19 style='height:14.25pt'>";
	protected static final String ROW_END = "</tr>";
	protected static final String CELL_HEADER = "<td height=19 width=72 style='height:14.25pt;width:54pt'>";
	protected static final String CELL_END = "</td>";

	/**
	 * Resolved once when the class loads, from the "excel.folder" config key; getExcelFolder
	 * supplies the fallback and trims a trailing slash.
	 */
	protected static final String DEFAULT_EXCEL_FOLDER = getExcelFolder(ConfigReader.get("excel.folder"));
	protected static final String DEFAULT_FILE_NAME_SUFFIX = ".zip";
	
	/**
	 * Full zip path. For example, folder "/data/excel" and filename "report" give
	 * "/data/excel/report.zip".
	 */
	private String zipFilename;
	/**
	 * Folder that holds the numbered .xls files before zipping. It is the zip path without the
	 * suffix, so the two sit side by side.
	 */
	private String tmpFolderPath;
	/**
	 * Writer chain for the sheet being written. prepareToExcel sets it and releaseResouces closes
	 * it.
	 */
	private FileOutputStream fos = null;
	private OutputStreamWriter osw = null;
	private PrintWriter pw = null;
	
	public ExcelFileHelper(String filename){
		this(DEFAULT_EXCEL_FOLDER, filename);
	}
	
	public ExcelFileHelper(String filePath, String filename){
		this(filePath, filename, DEFAULT_FILE_NAME_SUFFIX);
	}
	
	public ExcelFileHelper(String filePath, String filename, String fileNameSuffix){
		// String.valueOf turns a null folder into the text "null" rather than throwing.
		this.tmpFolderPath = new StringBuilder(String.valueOf(filePath)).append(File.separator).append(filename).toString();
		this.zipFilename = new StringBuilder(String.valueOf(filePath)).append(File.separator).append(filename).append(fileNameSuffix).toString();
	}
	
	/**
	 * 准备导出的目录，包括删除旧的同名的zip文件和excel文件夹，新建excel文件夹
	 * @throws IOException
	 */
	protected void prepareFiles() throws IOException{
		// Removes the old zip and old folder so that files from an earlier export with the same
		// name cannot end up in the new zip.
		File zipFile = new File(zipFilename);
		if(zipFile.exists()){
			FileUtils.forceDelete(new File(zipFilename));
		}
		
		File tempFolder = new File(tmpFolderPath);
		if(tempFolder.exists()){
			FileUtils.deleteDirectory(tempFolder);
		}
		tempFolder.mkdirs();
	}
	
	protected void prepareToExcel(int currentFileNum, String[] headers) throws FileNotFoundException, UnsupportedEncodingException{
		// The file number becomes the file name; for example, 3 gives tmpFolderPath/3.xls.
		File xlsFile = new File(new StringBuilder(tmpFolderPath).append(File.separator).append(String.valueOf(currentFileNum)).append(".xls").toString());
		// Opened in append mode, so an existing file with this number would grow. prepareFiles
		// empties the folder so each run starts from fresh files.
		fos = new FileOutputStream(xlsFile, true);
		osw = new OutputStreamWriter(fos, CHARSET_GBK);
		pw = new PrintWriter(osw);
		
		//输出Excel文件头部，包含标题
		this.writeContentToExcel(getHeader());
		this.writeContentToExcel(getTitle(headers));
	}
	
	protected void zipExcelFiles() throws IOException{
		try {
			// A zip failure goes to the caller, and the folder with the sheets is kept.
			ZipUtils.zip(zipFilename, tmpFolderPath);
		} catch (IOException e) {
			logger.error(e);
			throw e;
		}
		
		// Reached only when zipping succeeds, so the sheets are removed only once they are inside
		// the zip.
		FileUtils.deleteDirectory(new File(tmpFolderPath)); //删除excel文件夹
	}
	
	public void downloadExcelFile(HttpServletResponse response) throws IOException {
		// Clears any headers and buffered body already set, so only the download headers below are
		// sent.
		response.reset();
		response.setContentType("application/x-msdownload");
		// Only the file's base name goes into the header, not the server folder path.
		response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=").append(new File(zipFilename).getName()).toString());
		BufferedInputStream bufferedInputStream = null;
		OutputStream outputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(zipFilename));
			outputStream = response.getOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream; with a 1024-byte buffer it otherwise returns at
			// least one byte.
			while((len = bufferedInputStream.read(buf)) > 0){
				outputStream.write(buf, 0, len);
			}
		} catch (IOException e) {
			logger.error(e);
			throw e;
		} finally{
			try {
				if(bufferedInputStream != null){
					bufferedInputStream.close();
				}
				if(outputStream != null){
					outputStream.close();
				}
				// The zip is deleted after streaming, whether or not the copy succeeded, so each
				// generated zip can be downloaded once. Errors here are logged and not rethrown.
				FileUtils.forceDelete(new File(zipFilename)); //删除zip文件
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}
	
	protected void writeContentToExcel(String content){
		// Without prepareToExcel the writer is null, so the call only logs an error and writes
		// nothing.
		if(pw != null){
			pw.println(content);
			// Flushing after every line puts each row on disk at once instead of holding it in the
			// buffer.
			pw.flush();
		}else{
			logger.error("Excel文件写入失败，文件操作流未初始化！");
		}
	}
	
	protected void finishExcel(){
		// Closes the tags opened by getHeader before the streams are closed; without this step the
		// sheet is left without its closing tags.
		this.writeContentToExcel(getEnd());
		this.releaseResouces();
	}
	
	protected void releaseResouces(){
		//最后关闭资源
		if(pw != null){
			// Closing the PrintWriter also closes the wrapped writer and file stream, so the
			// closes that follow have nothing left to do.
			pw.close();
		}
		
		try {
			if(osw != null){
				osw.close();
			}
			if(fos != null){
				fos.close();
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Builds the blue title row. Null titles give an empty string, so no title row is written. For
	 * example, {"Name","Age"} gives one row with two cells styled with xl65.
	 */
	protected String getTitle(String[] titles){
		StringBuilder stringBuffer = new StringBuilder("");
		if(titles != null){
			stringBuffer.append(" <tr height=19 style='height:14.25pt' class=xl65>"); 
			for(String title : titles){
				stringBuffer.append("<td  class=xl65 width=72 style='width:54pt;color:blue'>")
								.append(title)
								.append(CELL_END);
			}
			stringBuffer.append("</tr>");
		}
		return stringBuffer.toString();
	}
	
	protected String excelCell(Object item){
		// A null item becomes an empty cell; any other item is written using its toString.
		return CELL_HEADER + (item == null ? "" : item) + CELL_END;
	}
	
	protected String excelRow(String content){
		// The content is expected to be cells already joined from excelCell.
		return ROW_HEADER + content + ROW_END;
	}
	
	/**
	 * Opens the html and head with the Office namespaces and styles, including xl65 used by the
	 * title row. It then starts a table with seven 72-pixel columns and leaves the table open for
	 * rows.
	 */
	private String getHeader(){
		StringBuffer header = new StringBuffer();
		header.append("<html xmlns:o=urn:schemas-microsoft-com:office:office " +
						"xmlns:x=urn:schemas-microsoft-com:office:excel " +
						"xmlns=http://www.w3.org/TR/REC-html40>");
		header.append("<head>");
		header.append("<meta http-equiv=Content-Type content=text/html; charset=GB2312>");
		header.append("<meta name=ProgId content=Excel.Sheet>");
		header.append("<link rel=File-List href='excel.files/filelist.xml'>");
		header.append("<link rel=Edit-Time-Data href='excel.files/editdata.mso'>");
		header.append("<link rel=OLE-Object-Data href='excel.files/oledata.mso'>");
		header.append("<!--[if gte mso 9]><xml><o:DocumentProperties><o:Created>1996-12-17T01:32:42Z</o:Created><o:LastSaved>2009-12-17T11:47:52Z</o:LastSaved><o:Version>11.9999</o:Version></o:DocumentProperties><o:OfficeDocumentSettings><o:RemovePersonalInformation/></o:OfficeDocumentSettings></xml><![endif]-->");
		header.append("<style> .xl65  {mso-style-parent:style0;  color:red;   text-align:center;   background:yellow;  mso-pattern:black none;} <!--table\t{mso-displayed-decimal-separator:'/.'; \tmso-displayed-thousand-separator:'/,';} @page \t{margin:1.0in .75in 1.0in .75in; \tmso-header-margin:.5in; \tmso-footer-margin:.5in;} tr \t{mso-height-source:auto; \tmso-ruby-visibility:none;} col \t{mso-width-source:auto; \tmso-ruby-visibility:none;} br \t{mso-data-placement:same-cell;} .style0 \t{mso-number-format:General; \ttext-align:general; \tvertical-align:bottom; \twhite-space:nowrap; \tmso-rotate:0; \tmso-background-source:auto; \tmso-pattern:auto; \tcolor:windowtext; \tfont-size:12.0pt; \tfont-weight:400; \tfont-style:normal; \ttext-decoration:none; \tfont-family:宋体; \tmso-generic-font-family:auto; \tmso-font-charset:134; \tborder:none; \tmso-protection:locked visible; \tmso-style-name:常规; \tmso-style-id:0;} td{mso-style-parent:style0; \tpadding-top:1px; \tpadding-right:1px; \tpadding-left:1px; \tmso-ignore:padding; \tcolor:windowtext; \tfont-size:12.0pt; \tfont-weight:400; \tfont-style:normal; \ttext-decoration:none; \tfont-family:宋体; \tmso-generic-font-family:auto; \tmso-font-charset:134; \tmso-number-format:General; \ttext-align:general; \tvertical-align:bottom; \tborder:none;\tmso-background-source:auto; \tmso-pattern:auto;\tmso-protection:locked visible; \twhite-space:nowrap;\tmso-rotate:0;} ruby\t{ruby-align:left;} rt\t{color:windowtext; \tfont-size:9.0pt; \tfont-weight:400; \tfont-style:normal; \ttext-decoration:none; \tfont-family:宋体;\tmso-generic-font-family:auto; \tmso-font-charset:134; \tmso-char-type:none; \tdisplay:none;} --> </style>");
		header.append("<!--[if gte mso 9]><xml><x:ExcelWorkbook><x:ExcelWorksheets>   <x:ExcelWorksheet>   <x:Name>Sheet1</x:Name>   <x:WorksheetOptions>    <x:DefaultRowHeight>285</x:DefaultRowHeight>    <x:CodeName>Sheet1</x:CodeName>    <x:Selected/>    <x:Panes>     <x:Pane>     <x:Number>3</x:Number>     <x:ActiveCol>6</x:ActiveCol>    </x:Pane>    </x:Panes>    <x:ProtectContents>False</x:ProtectContents>    <x:ProtectObjects>False</x:ProtectObjects>    <x:ProtectScenarios>False</x:ProtectScenarios>   </x:WorksheetOptions>   </x:ExcelWorksheet>  <x:ExcelWorksheet>  <x:Name>Sheet2</x:Name>   <x:WorksheetOptions>    <x:DefaultRowHeight>285</x:DefaultRowHeight>    <x:CodeName>Sheet2</x:CodeName>    <x:ProtectContents>False</x:ProtectContents>    <x:ProtectObjects>False</x:ProtectObjects>    <x:ProtectScenarios>False</x:ProtectScenarios>    </x:WorksheetOptions>   </x:ExcelWorksheet>  <x:ExcelWorksheet>   <x:Name>Sheet3</x:Name>   <x:WorksheetOptions>    <x:DefaultRowHeight>285</x:DefaultRowHeight>    <x:CodeName>Sheet3</x:CodeName>    <x:ProtectContents>False</x:ProtectContents>    <x:ProtectObjects>False</x:ProtectObjects>     <x:ProtectScenarios>False</x:ProtectScenarios>    </x:WorksheetOptions>   </x:ExcelWorksheet>  </x:ExcelWorksheets>  <x:WindowHeight>4530</x:WindowHeight>  <x:WindowWidth>8505</x:WindowWidth>  <x:WindowTopX>480</x:WindowTopX>  <x:WindowTopY>120</x:WindowTopY>  <x:AcceptLabelsInFormulas/>  <x:ProtectStructure>False</x:ProtectStructure>  <x:ProtectWindows>False</x:ProtectWindows> </x:ExcelWorkbook></xml><![endif]-->");
		header.append("</head>");
		header.append("<body link=blue vlink=purple>");
		header.append("<table x:str border=0 cellpadding=0 cellspacing=0 width=504 style='border-collapse:collapse;table-layout:fixed;width:378pt'>");
		header.append(" <col width=72 span=7 style='width:54pt'>");
		return header.toString();
	}
	
	private String getEnd(){
		StringBuffer endStr=new StringBuffer();
		endStr.append("</table>");
		endStr.append("</body>");
		endStr.append("</html>");
		
	   // Closes exactly the table, body and html that getHeader opened.
	   return endStr.toString();
	}
	
	private static String getExcelFolder(String excelFolderName){
		// A null or empty setting falls back to c: plus the separator plus excel, and logs that
		// fallback as an error.
		if(StringUtils.isEmpty(excelFolderName)){
			logger.error(new StringBuilder("未设置Excel文件导出位置,导出程序将使用默认导出目录:[c:").append(File.separator).append("excel]").toString());
			return new StringBuilder("c:").append(File.separator).append("excel").toString(); //为win环境做了处理
		}else{
			// Removes one trailing "/"; for example, "/data/excel/" becomes "/data/excel". A
			// trailing backslash is kept.
			return excelFolderName.endsWith("/") ? excelFolderName.substring(0, excelFolderName.length()-1) 
					: excelFolderName;
		}
	}
	
}
