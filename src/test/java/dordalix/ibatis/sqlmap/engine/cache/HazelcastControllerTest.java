/*
 * Runs the inherited cache scenario on item.hz statements, then shuts down all Hazelcast
 * instances.
 */
package dordalix.ibatis.sqlmap.engine.cache;

import org.junit.AfterClass;

import com.hazelcast.core.Hazelcast;

public class HazelcastControllerTest extends CacheControllerTestSupport {
	protected String model() {
		return "hz";
	}

	@AfterClass
	public static void stopHazelcast() {
		Hazelcast.shutdownAll();
	}
}
