/*
 * Drives ExcelFileHelper through the call order it expects: prepareFiles, prepareToExcel, rows via
 * writeContentToExcel, finishExcel, zipExcelFiles, then downloadExcelFile. The first test checks
 * that zipping removes the working folder under target/excel, and that the download sends the zip
 * as an attachment, deletes it and holds one entry, 1.xls, an HTML table ending in </html>. The
 * second turns the zip's path into a folder so zipping fails, and checks that the sheet is left on
 * disk.
 */
package dordalix.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExcelFileHelperTest {

	@Test
	public void documentedCallOrder() throws Exception {
		ExcelFileHelper helper = new ExcelFileHelper("helper");
		helper.prepareFiles();
		helper.prepareToExcel(1, new String[] { "Name" });
		// excelCell(null) is expected to give an empty td, as the second contains check below
		// shows.
		helper.writeContentToExcel(helper.excelRow(helper.excelCell("Ann") + helper.excelCell(null)));
		helper.finishExcel();
		helper.zipExcelFiles();
		assertFalse(new File("target/excel/helper").exists());

		MockHttpServletResponse response = new MockHttpServletResponse();
		helper.downloadExcelFile(response);
		assertEquals("application/x-msdownload", response.getContentType());
		assertEquals("attachment; filename=helper.zip", response.getHeader("Content-Disposition"));
		assertFalse(new File("target/excel/helper.zip").exists());
		Map<String, String> entries = ExcelTestSupport.entries(response.getContentAsByteArray());
		assertEquals(1, entries.size());
		String sheet = entries.get("1.xls");
		assertTrue(sheet.contains("color:blue'>Name</td>"));
		assertTrue(sheet.contains(">Ann</td><td height=19 width=72 style='height:14.25pt;width:54pt'></td></tr>"));
		assertTrue(sheet.trim().endsWith("</html>"));
	}

	@Test
	public void aFailedZipKeepsTheSheets() throws Exception {
		ExcelFileHelper helper = new ExcelFileHelper("kept");
		helper.prepareFiles();
		helper.prepareToExcel(1, null);
		helper.finishExcel();
		new File("target/excel/kept.zip").mkdir(); // the zip cannot be written
		try {
			helper.zipExcelFiles();
			fail();
		} catch (IOException e) {
			assertTrue(new File("target/excel/kept/1.xls").exists());
		}
	}
}
