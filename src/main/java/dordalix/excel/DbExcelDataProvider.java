/*
 * Turns paged loading into row iteration: subclasses fill iter with each page in nextPage.
 */
package dordalix.excel;

import java.util.Iterator;

/**
 * 分页读取数据库数据的Excel数据行提供器
 */
public abstract class DbExcelDataProvider implements ExcelDataProvider {

	// 当前数据行迭代器
	protected Iterator iter;

	@Override
	public boolean hasNext() {
		// Loads at most one page per call; iter must be set before first use.
		if (!iter.hasNext()) {
			if (hasNextPage()) {
				nextPage();
			}
		}
		return iter.hasNext();
	}

	@Override
	public Object next() {
		if (!iter.hasNext()){
			if (hasNextPage()) {
				nextPage();
			}
		}
		return iter.next();
	}

	/**
	 * 是否还有分页数据
	 * 
	 * @return
	 */
	protected abstract boolean hasNextPage();

	/**
	 * 获取下一页数据
	 */
	protected abstract void nextPage();
}
