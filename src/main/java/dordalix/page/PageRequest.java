/*
 * Mutable page position: setPageNumber moves through the pages while the size stays fixed.
 */
package dordalix.page;

/**
 * 分页请求，页码从1开始
 */
public class PageRequest {
	private int pageNumber;
	private int pageSize;

	public PageRequest(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}
}
