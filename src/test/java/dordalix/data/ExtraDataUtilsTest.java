/*
 * Builds ExtraData entries from request parameters named extraData_<field>_<id>, updates their
 * values from the request, and round-trips them through XML. It also checks that XML naming
 * another class is refused with XStream's ForbiddenClassException.
 */
package dordalix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.thoughtworks.xstream.security.ForbiddenClassException;

public class ExtraDataUtilsTest {

	@Test
	public void requestToExtraDataAndBack() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("extraData_key_color", "");
		request.addParameter("extraData_name_color", "Colour");
		request.addParameter("extraData_descn_color", "paint");
		request.addParameter("extraData_value_color", "red");
		request.addParameter("extraData_key_size", "");
		request.addParameter("extraData_name_size", " ");
		Map<String, ExtraData> datas = ExtraDataUtils.getExtraDatas(request);
		// Entries are keyed by the id suffix, not by the empty extraData_key values. size counts
		// even though it has no value parameter.
		assertEquals(2, datas.size());
		ExtraData color = datas.get("color");
		assertEquals("Colour", color.getName());
		assertEquals("paint", color.getDescn());
		assertEquals("red", color.getValue());
		// a blank name falls back to the key
		assertEquals("size", datas.get("size").getName());

		datas.put("count", new ExtraData("count", "Count", null, 1));
		request.setParameter("extraData_value_color", "blue");
		request.setParameter("extraData_value_count", "7");
		ExtraDataUtils.setValues(datas, request);
		assertEquals("blue", color.getValue());
		// The count entry held an Integer, and the request string "7" comes back as Integer 7.
		assertEquals(7, datas.get("count").getValue());

		request.setParameter("extraData_value_count", "seven");
		try {
			// An unparsable value for an Integer entry throws NumberFormatException out of
			// setValues.
			ExtraDataUtils.setValues(datas, request);
			fail();
		} catch (NumberFormatException expected) {
		}

		String xml = ExtraDataUtils.toXml(datas);
		assertTrue(xml, xml.contains("<extraData>"));
		Map<String, ExtraData> back = ExtraDataUtils.fromXml(xml);
		assertEquals("blue", back.get("color").getValue());
		// Values keep their types through XML, so count is still an Integer.
		assertEquals(7, back.get("count").getValue());
		assertEquals("Colour", back.get("color").getName());
	}

	@Test(expected = ForbiddenClassException.class)
	public void xmlNamingAnotherClassIsRefused() {
		ExtraDataUtils.fromXml("<map><entry><string>a</string><java.io.File>/etc/passwd</java.io.File></entry></map>");
	}
}
