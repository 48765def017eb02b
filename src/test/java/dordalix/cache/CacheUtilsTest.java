/*
 * Checks that CacheUtils keeps its default cache and named caches apart. It also checks that a
 * SimpleCache fetched by name shares entries with the static named-cache calls.
 */
package dordalix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CacheUtilsTest {

	@Test
	public void defaultAndNamedCaches() {
		CacheUtils.put("k", "v");
		assertEquals("v", CacheUtils.get("k"));
		CacheUtils.put("named", "k", "other");
		assertEquals("other", CacheUtils.get("named", "k"));
		assertEquals("v", CacheUtils.get("k"));
		// reading an unknown cache creates nothing and gives null
		assertNull(CacheUtils.get("unknown", "k"));

		SimpleCache cache = CacheUtils.getCache("named");
		assertEquals("other", cache.get("k"));
		cache.put("k2", 2);
		assertEquals(2, CacheUtils.get("named", "k2"));
		// getCache with a new name returns an empty cache, not null.
		assertNull(CacheUtils.getCache("fresh").get("k"));
	}
}
