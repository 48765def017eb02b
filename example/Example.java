/*
 * Runs two demos in a row. First it prints a department tree of one root with two children as
 * JSON. Then it writes a paged city list through the Excel maker and lists the entry names of the
 * resulting zip. Dept gives the TreeNode view, CityManager serves pages of a fixed list, and
 * CityExcelMaker turns each city into cells under its two headers.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dordalix.base.BaseManager;
import dordalix.data.TreeNode;
import dordalix.data.TreeNodeUtils;
import dordalix.excel.BaseExcelMaker;
import dordalix.excel.RapidExcelDataProvider;
import dordalix.page.Page;
import dordalix.page.PageRequest;

/**
 * Builds the JSON of a two-level tree and exports a few rows to a zipped Excel file
 * (config.properties' excel.folder), printing the JSON and the zip's entries.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Both children carry parentId 1, which is the root's id; the root has none.
		Dept root = new Dept(1, null, "Head office", new Dept(2, 1, "Sales"), new Dept(3, 1, "Support"));
		// The type witness fixes the list's element type as TreeNode rather than Dept.
		System.out.println(TreeNodeUtils.toJSON(Collections.<TreeNode> singletonList(root), true));

		CityExcelMaker maker = new CityExcelMaker();
		// With three cities and a page size of 2, findByPageRequest gives Lisbon and Oslo for page
		// 1 and Quito for page 2.
		maker.generateExcel(new RapidExcelDataProvider(new CityManager(), new PageRequest(1, 2)));
		// The zip is named after the maker's "cities" name.
		ZipFile zip = new ZipFile("target/excel/cities.zip");
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			System.out.println(e.nextElement().getName());
		}
		zip.close();
	}

	static class Dept implements TreeNode {
		private final Integer id;
		private final Integer parentId;
		private final String name;
		private final List children;

		Dept(Integer id, Integer parentId, String name, Dept... children) {
			this.id = id;
			this.parentId = parentId;
			this.name = name;
			// Arrays.asList wraps the varargs array in a fixed-size list, so a Dept built with no
			// children gets an empty list, never null.
			this.children = Arrays.asList(children);
		}

		public Object getId() { return id; }
		public String getNodeName() { return name; }
		public Object getParentId() { return parentId; }
		public List getChildren() { return children; }
	}

	static class CityExcelMaker extends BaseExcelMaker<String[]> {
		CityExcelMaker() {
			super("cities");
			headers = new String[] { "City", "Country" };
		}

		@Override
		public String convertDataToExcel(String[] city) {
			appendCell(city[0]);
			appendCell(city[1]);
			return formatRow();
		}
	}

	static class CityManager extends BaseManager {
		private final List<String[]> cities = Arrays.asList(new String[] { "Lisbon", "Portugal" },
				new String[] { "Oslo", "Norway" }, new String[] { "Quito", "Ecuador" });

		@Override
		public Page findByPageRequest(PageRequest pr) {
			// Clamping both ends keeps subList in range: page 3 gives from = min(3, 4) = 3 and to
			// = 3, so the page is empty and no IndexOutOfBoundsException is thrown.
			int from = Math.min(cities.size(), (pr.getPageNumber() - 1) * pr.getPageSize());
			int to = Math.min(cities.size(), from + pr.getPageSize());
			// Copying detaches the page from the subList view of the shared cities list.
			return new Page(pr, cities.size(), new ArrayList<String[]>(cities.subList(from, to)));
		}
	}
}
