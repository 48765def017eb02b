/*
 * Runs the inherited cache scenario on the item.eh statements.
 */
package dordalix.ibatis.sqlmap.engine.cache;

public class EhCacheControllerTest extends CacheControllerTestSupport {
	protected String model() {
		return "eh";
	}
}
