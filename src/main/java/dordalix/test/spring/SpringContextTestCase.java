package dordalix.test.spring;

import org.springframework.test.context.junit4.AbstractJUnit4SpringContextTests;

/**
 * Spring Context 测试用例基类
 *
 */
public abstract class SpringContextTestCase extends AbstractJUnit4SpringContextTests { }
