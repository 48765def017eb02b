/*
 * Writes rows from an ExcelDataProvider into HTML-formatted .xls files in a temporary folder, zips
 * that folder, and later streams the zip to an HTTP response. Subclasses turn each row object into
 * a row string in convertDataToExcel, usually by calling appendCell per column and then formatRow,
 * and may set headers to get a title row. The private helper owns the paths and the writer:
 * prepareToExcel opens a numbered file and writes the preamble, writeContent appends, finishExcel
 * closes the file, and zipExcelFiles packs everything. generateExcel must complete before
 * downloadExcel, which deletes the zip after sending it.
 */
package dordalix.excel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

import dordalix.util.ConfigReader;
import dordalix.util.ZipUtils;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.util.DateUtils;

/**
 * Excel生成器基类
 * 
 * @param <T>
 */
public abstract class BaseExcelMaker<T> implements ExcelMaker {

	private static final Log logger = LogFactory.getLog(BaseExcelMaker.class);

	// Excel辅助类
	private final ExcelFileHelper excelFileHelper;

	// 单个Excel文件生成的数据总量
	private static final int SINGLE_EXCEL_TOTAL_NUM= 64000;//分页设置
	// <<<<excel行格式固定部分>>>>
	// 行与单元格的起始格式
	private static final String ROW_HEADER = "<tr height=19 style='height:14.25pt'>";
	// 行与单元格的结束格式
	private static final String ROW_END = "</tr>";
	// 单格格式
	private static final String CELL_HEADER = "<td height=19 width=72 style='height:14.25pt;width:54pt'>";// 单元格
	// 单格结束
	private static final String CELL_END = "</td>";
	// 子类数据转化为单格内容
	protected StringBuilder content = new StringBuilder();
	// excel表头数据
	protected String[] headers;

	/**
	 * 数据转换为Excel输出的html格式字符串(不需要转换表头)
	 * 
	 * @param vo
	 * @return
	 */
	public abstract String convertDataToExcel(T vo);

	/**************************************************/
	public BaseExcelMaker() {
		this.excelFileHelper = new ExcelFileHelper();
	}

	public BaseExcelMaker(final String filename) {
		this.excelFileHelper = new ExcelFileHelper(filename);

	}

	public BaseExcelMaker(final String filePath,final String filename) {
		this.excelFileHelper = new ExcelFileHelper(filePath,filename);

	}

	/**
	 * The suffix applies only to the zip name; the temporary folder is filePath/filename and the
	 * files inside it are always named by number with .xls.
	 */
	public BaseExcelMaker(final String filePath,final String filename,final String fileNameSuffix) {
		this.excelFileHelper = new ExcelFileHelper(filePath,filename, fileNameSuffix);

	}
	/***************************************************/
	
	/**
	 * 生成Excel文件
	 * 
	 * @param excelDataProvider
	 *            数据行提供器
	 */
	@Override
	public void generateExcel(final ExcelDataProvider excelDataProvider) {
		try {
			int count = 0;
			int fileNum = 1;
			excelFileHelper.prepareToExcel(fileNum, headers);// 文件操作准备
			while (excelDataProvider.hasNext()) {
				// count is raised before the test, so the first file holds 63999 rows and later
				// files 64000; with 130000 rows, file 1 gets rows 1-63999, file 2 rows
				// 64000-127999, and file 3 the last 2001.
				if (++count >= SINGLE_EXCEL_TOTAL_NUM) {
					excelFileHelper.finishExcel();
					count = 0;
					excelFileHelper.prepareToExcel(++fileNum, headers);
				}
				// The provider returns Object and the cast is unchecked, so a wrong element type
				// is not caught on this line.
				@SuppressWarnings("unchecked")
				T vo = (T) excelDataProvider.next();
				String content = convertDataToExcel(vo);// 数据转化
				excelFileHelper.writeContent(content);// 数据导出至Excel文件
			}
			// Also closes the only file when the provider had no rows, so an empty export still
			// yields 1.xls holding just the preamble and title row.
			excelFileHelper.finishExcel();

			// Reached only when every file was written; the temporary folder is removed after
			// zipping.
			excelFileHelper.zipExcelFiles();
		} catch (Exception e) {
			logger.error("Excel导出错误！", e);
			// The caller learns of the failure instead of downloading a missing or partial zip.
			throw new RuntimeException("Excel导出错误！", e);
		} finally {
			// Runs on success and on failure; after finishExcel the writer is already closed, and
			// closeQuietly ignores any IOException from the repeat close.
			excelFileHelper.releaseResouces();
		}
	}

	/**
	 * 下载生成的zip格式的Excel文件
	 * 
	 * @param response
	 * @throws IOException
	 */
	@Override
	public void downloadExcel(final HttpServletResponse response)
			throws IOException {
		excelFileHelper.downloadExcel(response);
	}

	/**
	 * 设置Excel单格内容
	 * 
	 * @param item
	 *            数据
	 */
	protected void appendCell(final Object item) {
		// A null item becomes an empty cell; any other value is written with its toString().
		content.append(CELL_HEADER).append(item != null ? item : "").append(
				CELL_END);
	}

	/**
	 * 格式化Excel文件中的行数据（单行）
	 */
	protected String formatRow() {
		// Wraps the cells collected since the last call in one row and starts a fresh buffer, so
		// cells of one row never carry into the next; because content is instance state, one maker
		// must build one row at a time.
		String row = ROW_HEADER + content + ROW_END;
		content = new StringBuilder();
		return row;
	}

	/**
	 * Excel文件操作辅助类
	 */
	private static class ExcelFileHelper {

		// 字符集
		private static final String CHARSET_GBK = "GB2312";
		// zip格式后缀
		private static final String DEFAULT_FILE_NAME_SUFFIX = ".zip";
		// Excel默认导出目录
		private static final String DEFAULT_EXCEL_FOLDER = getExcelFolder(ConfigReader.get("excel.folder"));
		// Excel文件临时目录
		private String tmpFolderPath;
		// Excel zip文件完整路径
		private String zipFilename;
		// 文件输出流
		private BufferedWriter  bw= null;
		

		// 默认导出Excel目录
		private ExcelFileHelper() {
			// The zip is named after the current time to the second and placed in the configured
			// export folder.
			this(DateUtils.format(new Date(), "yyyy-MM-dd-HH-mm-ss"));
		}

		// 自定义导出zip文件名
		private ExcelFileHelper(final String filename) {
			this(DEFAULT_EXCEL_FOLDER, filename);
		}

		// 自定义导出zip文件名
		private ExcelFileHelper(final String filePath,final String filename) {
			this(filePath , filename, DEFAULT_FILE_NAME_SUFFIX);
		}
		// 自定义导出文件名，后缀
		private ExcelFileHelper(final String filePath,final String filename, final String fileNameSuffix) {
			// Example: filePath /data/excel and filename report with suffix .zip give folder
			// /data/excel/report and zip /data/excel/report.zip.
			this.tmpFolderPath = filePath + File.separator + filename;
			this.zipFilename = filePath + File.separator + filename
					+ fileNameSuffix;
		}

		// 执行Excel生成操作：删除历史文件，文件创建，表头部分写入
		private void prepareToExcel(int currentFileNum, final String[] headers)
				throws IOException {
			// The old zip and folder are cleared for the first file only, so later files join it.
			if(currentFileNum == 1){
				//删除原有的同名文件
				File zipFile = new File(zipFilename);
				// Removing a stale zip and folder before the first file keeps output from an
				// earlier export with the same name out of the new zip.
				if(zipFile.exists()){
					FileUtils.forceDelete(new File(zipFilename));
				}

				// 删除临时目录下的所有文件，防止Excel生成完毕后压缩的文件含有上次的excel文件（路径相同）
				File tempFolder = new File(tmpFolderPath);
				if(tempFolder.exists()){
					FileUtils.deleteDirectory(tempFolder);
				}
				// mkdirs also creates a missing export folder, so the configured path need not
				// exist beforehand.
				tempFolder.mkdirs();
			}

			// Files are numbered from 1, e.g. /data/excel/report/2.xls for the second batch.
			File xlsFile= new File(tmpFolderPath + File.separator + currentFileNum + ".xls");
		    // Opened in append mode with GB2312, which matches the charset given in the meta tag
		    // of the header; a failed write throws instead of being swallowed.
		    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xlsFile, true), CHARSET_GBK));
			// 文件头写入
			writeContent(getHeader(), getTitle(headers));
		}

		// 下载zip格式的Excel文件
		private void downloadExcel(final HttpServletResponse response)
				throws IOException {
			// reset clears any buffered body and headers; the servlet API throws
			// IllegalStateException if the response is already committed.
			response.reset();
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-Disposition", "attachment; filename="
					+ new File(zipFilename).getName());
			
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(zipFilename));
				bos = new BufferedOutputStream(response.getOutputStream());
					
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read reports the end of the file.
				while ((len = bis.read(buf)) > 0) 
				{
					bos.write(buf, 0, len);
				}					
				bos.flush();			
			} catch(IOException e) 
			{
				logger.error(e);
				throw e;
			}finally
			{	
				// Both streams are closed and the zip is deleted whether or not the copy worked,
				// so each generateExcel run supports one download.
				IOUtils.closeQuietly(bis);
				IOUtils.closeQuietly(bos);
				//清除临时压缩文件
				FileUtils.forceDelete(new File(zipFilename));
			} 
		}

		// 文件信息写入
		private void writeContent(final String... contents) throws IOException {
			
			// Writing is valid only between prepareToExcel and finishExcel; before the first
			// prepareToExcel the writer is null and this throws.
			if(bw == null)
			{
				throw new RuntimeException("Excel文件写入失败，文件操作流未初始化！");
			}
			
			for (String content : contents) {
				bw.write(content);
			}				
			// Flushing after every call pushes each row to disk rather than holding it in the
			// buffer.
			bw.flush();
		}

		// Excel文件生成结束
		private void finishExcel() throws IOException {
			writeContent(getEnd());
			// Closes the current file's writer; generateExcel always calls prepareToExcel again
			// before the next write.
			releaseResouces();
		}

		// 释放相关资源
		private void releaseResouces(){			
			IOUtils.closeQuietly(bw);
		}

		// 生成Zip格式文件,并删除临时目录
		private void zipExcelFiles() throws IOException {
			// Zipping comes first, and the folder is deleted only if ZipUtils returns without
			// throwing.
			ZipUtils.zip(zipFilename, tmpFolderPath);
			FileUtils.deleteDirectory(new File(tmpFolderPath));
		}



		// 获取Excel导出文件存储目录,没有设置则设置默认的导出目录
		private static String getExcelFolder(final String excelFolderName) {
			// Runs once when the helper class loads; a null or empty setting falls back to D: plus
			// the separator plus excel.
			if (StringUtils.isEmpty(excelFolderName)) {
				logger.error("未设置Excel文件导出位置,导出程序将使用默认导出目录:[D:"
						+ File.separator + "excel]");
				return "D:" + File.separator + "excel";
			}
			// A single trailing slash is dropped, e.g. /data/excel/ becomes /data/excel, so paths
			// joined with File.separator get one separator.
			if (excelFolderName.endsWith("/")) {
				return excelFolderName.substring(0, excelFolderName.length() - 1);
			}
			return excelFolderName;
		}

		// 表头内容生成
		private String getTitle(final String[] titles) {
			StringBuilder stringBuffer = new StringBuilder("");
			// With null headers no title row is written and data rows follow the preamble
			// directly.
			if (titles != null) {
				// 表头生成
				stringBuffer.append(" <tr height=19 style='height:14.25pt' class=xl65>");
				for (String title : titles) {
					stringBuffer.append(
							"<td  class=xl65 width=72 style='width:54pt;color:blue'>")
							.append(title).append("</td>");
				}
				// 表头结束
				stringBuffer.append("</tr>");
			}
			return stringBuffer.toString();
		}

		// 获取Excel文件头标签
		private String getHeader() {
			// Fixed preamble with the Office namespaces and ProgId that let Excel open the HTML as
			// a sheet; its GB2312 meta charset matches the writer, and it leaves the table open
			// for the rows until getEnd closes it.
			StringBuffer header = new StringBuffer();
			header.append("<html xmlns:o=urn:schemas-microsoft-com:office:office xmlns:x=urn:schemas-microsoft-com:office:excel xmlns=http://www.w3.org/TR/REC-html40>");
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

		// 获取Excel文件尾标签
		private String getEnd() {
			StringBuffer endStr = new StringBuffer();
			endStr.append("</table>");
			endStr.append("</body>");
			endStr.append("</html>");
			return endStr.toString();
		}
	}
	
	/**
	 * Calls getExcelFolder with an empty name, which logs the fallback message and discards the
	 * returned path.
	 */
	public static void main(String[] args) throws Exception {
		ExcelFileHelper.getExcelFolder("");
	}

}
