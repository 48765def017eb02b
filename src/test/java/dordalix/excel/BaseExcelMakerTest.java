/*
 * Generates a 70000-row export through RapidExcelDataProvider in pages of 30000 and checks that
 * the zip replaces the working folder. It then downloads the zip and checks that the rows were
 * split across two .xls files that together hold every row.
 */
package dordalix.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import dordalix.base.BaseManager;
import dordalix.page.Page;
import dordalix.page.PageRequest;

public class BaseExcelMakerTest {
	/**
	 * Marks each data row. The header row does not match it, since the two files together match it
	 * exactly 70000 times.
	 */
	private static final String ROW = "<tr height=19 style='height:14.25pt'>";

	static class RowMaker extends BaseExcelMaker<Integer> {
		RowMaker(String filename) {
			super(filename);
			headers = new String[] { "Number" };
		}

		@Override
		public String convertDataToExcel(Integer vo) {
			appendCell("row" + vo);
			return formatRow();
		}
	}

	/** Serves 0 .. total-1 a page at a time. */
	static class NumberManager extends BaseManager {
		final int total;

		NumberManager(int total) {
			this.total = total;
		}

		@Override
		public Page findByPageRequest(PageRequest pr) {
			List<Integer> rows = new ArrayList<Integer>();
			// Page n covers (n-1)*size up to min(total, n*size) - 1; page 3 of size 30000 gives
			// 60000 to 69999, and later pages are empty.
			for (int i = (pr.getPageNumber() - 1) * pr.getPageSize(); i < Math.min(total, pr.getPageNumber() * pr.getPageSize()); i++) {
				rows.add(i);
			}
			return new Page(pr, total, rows);
		}
	}

	@Test
	public void rowsAcrossPagesPast64000GiveTwoFilesInTheDownload() throws Exception {
		RowMaker maker = new RowMaker("numbers");
		maker.generateExcel(new RapidExcelDataProvider(new NumberManager(70000), new PageRequest(1, 30000)));
		File zip = new File("target/excel/numbers.zip");
		assertTrue(zip.exists());
		// The folder named after the maker is gone once the zip exists.
		assertFalse(new File("target/excel/numbers").exists());

		MockHttpServletResponse response = new MockHttpServletResponse();
		maker.downloadExcel(response);
		assertEquals("attachment; filename=numbers.zip", response.getHeader("Content-Disposition"));
		// Downloading sends the zip and then deletes it.
		assertFalse(zip.exists());
		Map<String, String> entries = ExcelTestSupport.entries(response.getContentAsByteArray());
		assertEquals("[1.xls, 2.xls]", new TreeSet<String>(entries.keySet()).toString());
		String first = entries.get("1.xls");
		String second = entries.get("2.xls");
		// The split point is not asserted; the test checks only that the two files add up to all
		// 70000 rows and that each carries the header.
		assertEquals(70000, ExcelTestSupport.count(first, ROW) + ExcelTestSupport.count(second, ROW));
		assertTrue(first.contains(">Number</td>") && first.contains(">row0</td>") && first.endsWith("</html>"));
		assertTrue(second.contains(">Number</td>") && second.contains(">row69999</td>"));
	}
}
