/*
 * Checks four helpers on a fixed Person bean holding a String, an int and a Date: bean copying,
 * JSON to and from text, regular-expression matching, and the head-portrait URL rule.
 */
package dordalix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.regex.Matcher;

import org.junit.Test;

public class UtilsTest {

	public static class Person {
		private String name;
		private int age;
		private Date born;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public Date getBorn() {
			return born;
		}

		public void setBorn(Date born) {
			this.born = born;
		}
	}

	private static Person person() {
		Person p = new Person();
		p.setName("Ann");
		p.setAge(30);
		p.setBorn(new Date(0));
		return p;
	}

	@Test
	public void beanUtilsExtendCopiesDatesAsTheyAre() {
		Person orig = person();
		Person dest = new Person();
		BeanUtilsExtend.copyProperties(dest, orig);
		assertEquals("Ann", dest.getName());
		assertEquals(30, dest.getAge());
		// assertSame: the Date must be the very instance from orig, not a copy or a converted
		// value.
		assertSame(orig.getBorn(), dest.getBorn());
	}

	@Test
	public void jsonRoundTrip() {
		String json = JsonUtils.toJson(person());
		assertTrue(json, json.contains("\"name\":\"Ann\""));
		Person back = (Person) JsonUtils.toObject(json, Person.class);
		assertEquals("Ann", back.getName());
		assertEquals(new Date(0), back.getBorn());
		Person unnamed = new Person();
		// A null name is left out of the JSON.
		assertFalse(JsonUtils.toJson(unnamed).contains("name"));
	}

	@Test
	public void regexpExactAndPartialIgnoringCase() {
		assertTrue(RegexpUtils.isExactlyMatches("\\d{1,3}", "726"));
		// Exact matching needs the whole input, so four digits fail; isMatches, below, finds the
		// pattern anywhere and ignores case.
		assertFalse(RegexpUtils.isExactlyMatches("\\d{1,3}", "7260"));
		assertTrue(RegexpUtils.isMatches("abc", "xxABCxx"));
		assertFalse(RegexpUtils.isMatches("abd", "xxABCxx"));
		assertTrue(RegexpUtils.isMatches(new String[] { "nope", "b" }, "ABC"));
		// An array matches when any pattern does, so an empty array matches nothing.
		assertFalse(RegexpUtils.isMatches(new String[0], "ABC"));
		Matcher matcher = RegexpUtils.matcher("b+", "aBBc");
		assertTrue(matcher.find());
		assertEquals("BB", matcher.group());
	}

	@Test
	public void headportraitUrlRule() {
		// Two folder levels come from the id modulo 99 and modulo 37, here 44 and 2, followed by a
		// name built from the id and the size constant.
		assertEquals("http://img32.avatar-cdn.example/imghead/" + 234324332L % 99 + "/" + 234324332L % 37
				+ "/234324332-1_d.png", HeadportraitUtil.getHeadportrait(234324332L, HeadportraitUtil.IMG_SIZE_48_48));
	}
}
