package dordalix.excel;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Builds an Excel export from a data provider and then sends it to the client.
 */
public interface ExcelMaker {

	/**
	 * 生成Excel
	 * @param excelDataProvider
	 */
	public void generateExcel(ExcelDataProvider excelDataProvider);
	
	/**
	 * 下载生成的Excel
	 * @param response
	 * @throws IOException
	 */
	public void downloadExcel(HttpServletResponse response) throws IOException;
	
}
