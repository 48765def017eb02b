/*
 * Supplies export rows page by page from manager.findByPageRequest, moving pr to the next page
 * number after each fetch. The constructor loads the first page so that page and the inherited
 * iter are ready at once.
 */
package dordalix.excel;

import dordalix.base.BaseManager;
import dordalix.page.Page;
import dordalix.page.PageRequest;

public class RapidExcelDataProvider extends DbExcelDataProvider{
	private BaseManager manager;
	private PageRequest pr;
	protected Page page;
	public RapidExcelDataProvider(BaseManager manager, PageRequest pr) {
		this.manager = manager;
		this.pr = pr;
		nextPage();
	}
	
	@Override
	protected boolean hasNextPage() {
		return page.isHasNextPage();
	}

	@Override
	protected void nextPage() {
		page = manager.findByPageRequest(pr);
		iter = page.getResult().iterator();
		pr.setPageNumber(pr.getPageNumber() + 1);
	}
}
