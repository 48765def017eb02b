/*
 * Row source that generateExcel drains, calling next after each true hasNext.
 */
package dordalix.excel;

/**
 * 获取Excel数据行的数据源接口
 * 
 */
public interface ExcelDataProvider {

	public boolean hasNext();

	public Object next();
}
