/*
 * Checks that SpringContextTestCase injects an applicationContext loaded from context.xml with a
 * dataSource bean defined.
 */
package dordalix.test.spring;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.springframework.test.context.ContextConfiguration;

@ContextConfiguration("context.xml")
public class SpringContextTestCaseTest extends SpringContextTestCase {

	@Test
	public void contextIsInjected() {
		assertNotNull(applicationContext.getBean("dataSource"));
	}
}
