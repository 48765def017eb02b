/*
 * Immutable result of one page query that keeps the request's page number and size, so it can tell
 * whether more rows follow.
 */
package dordalix.page;

import java.util.List;

/**
 * 分页结果：一页的数据及总记录数
 */
public class Page {
	// 取自分页请求的页码与页大小（请求之后可能被翻到下一页）
	private final int pageNumber;
	private final int pageSize;
	private final long totalCount;
	private final List result;

	public Page(PageRequest pageRequest, long totalCount, List result) {
		this.pageNumber = pageRequest.getPageNumber();
		this.pageSize = pageRequest.getPageSize();
		this.totalCount = totalCount;
		this.result = result;
	}

	public List getResult() {
		return result;
	}

	// 当前页之后是否还有数据
	public boolean isHasNextPage() {
		// The long cast avoids int overflow. For example, page 2 of size 30000 with 70000 rows
		// gives 60000 < 70000, so the result is true.
		return (long) pageNumber * pageSize < totalCount;
	}
}
