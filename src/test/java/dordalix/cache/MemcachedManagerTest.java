/*
 * Tests MemcachedManager's static get, set, add, delete and flush calls and its two bulk setters
 * against a live memcached. It then checks that HeadportraitUtil builds an avatar URL once and
 * serves later calls from the same cache.
 */
package dordalix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dordalix.util.HeadportraitUtil;

/** Needs memcached on 127.0.0.1:11211 (started by .ci/run). */
public class MemcachedManagerTest {
	private static MemcachedClient client;

	@BeforeClass
	public static void connect() throws Exception {
		client = new XMemcachedClientBuilder(AddrUtil.getAddresses("127.0.0.1:11211")).build();
		// The static calls below work through the client given to this instance. Flushing first
		// makes every run start from an empty cache.
		new MemcachedManager().setMmc(client);
		assertTrue(MemcachedManager.flush());
	}

	@AfterClass
	public static void disconnect() throws Exception {
		client.shutdown();
	}

	@Test
	public void cacheJob() throws Exception {
		assertTrue(MemcachedManager.set("a", "1"));
		assertEquals("1", MemcachedManager.get("a"));
		MemcachedManager.set("short", "s", 1);
		// a negative expiry is clamped to "never"
		MemcachedManager.set("negative", "n", -5);
		// add leaves an existing key alone, so a stays "1".
		MemcachedManager.add("a", "2");
		assertEquals("1", MemcachedManager.get("a"));
		// A null value is not stored, yet the call still reports true.
		assertTrue(MemcachedManager.addIfNotNull("b", null));
		assertNull(MemcachedManager.get("b"));
		MemcachedManager.addIfNotNull("b", 3);
		assertEquals(3, (int) MemcachedManager.<Integer> get("b"));
		// Bulk get returns only keys that exist, so the missing c is absent rather than mapped to
		// null. The TreeMap sorts the keys to give a stable string.
		assertEquals("{a=1, b=3}", new java.util.TreeMap<String, Object>(MemcachedManager.<Object> get(Arrays.asList("a", "b", "c"))).toString());
		MemcachedManager.delete("a");
		assertNull(MemcachedManager.get("a"));

		Map<String, String> strings = new HashMap<String, String>();
		strings.put("m1", "v1");
		strings.put(" ", "blank key");
		strings.put("m2", " ");
		// Only m1 is read back below; m2, whose value is blank, is not stored.
		assertTrue(new MemcachedManager().setMuti(strings, 0));
		Map<String, Object> objects = new HashMap<String, Object>();
		objects.put("o1", 1L);
		objects.put("o2", null);
		// o2, whose value is null, is left out.
		assertTrue(new MemcachedManager().setMutiObject(objects, -1));
		assertEquals("{m1=v1, o1=1}", new java.util.TreeMap<String, Object>(MemcachedManager.<Object> get(Arrays.asList("m1", "m2", "o1", "o2"))).toString());

		// 2.1 seconds outlasts the 1-second expiry of short, while the never-expiring negative
		// entry survives.
		Thread.sleep(2100);
		assertNull(MemcachedManager.get("short"));
		assertEquals("n", MemcachedManager.get("negative"));
		assertTrue(MemcachedManager.flush());
		assertNull(MemcachedManager.get("m1"));
	}

	@Test
	public void headportraitIsBuiltOnceThenCached() throws Exception {
		String first = HeadportraitUtil.getHeadportrait(5781103L);
		assertTrue(first, first.matches("http://img33\\.avatar-cdn\\.example/imghead/.*/5781103-1_e\\.png\\?\\d+"));
		assertEquals(first, client.get("mobile_cache_imghead_5781103"));
		// After this pause a freshly built URL differs from the first, as the last assertion
		// shows, so the equal result on the next call must come from the cache.
		Thread.sleep(5);
		assertEquals(first, HeadportraitUtil.getHeadportrait(5781103L));
		assertNotEquals(first, HeadportraitUtil.getHeadportraitBySystemTime(5781103L));
	}
}
