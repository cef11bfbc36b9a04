/*
 * Writes a one-element config.xml to a temporary directory and reads the base attributes through
 * the typed getters of ConfigXml4Springboot. Each getter takes the document, a dotted element
 * path, the attribute name and a default. The number getters also take a minimum and a maximum.
 * Absent values fall back to the default or null, and bad values throw with the path and the
 * attribute name in the message.
 */
package com.dy.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom2.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.DefaultResourceLoader;

class ConfigXml4SpringbootTest {

	private final ConfigXml4Springboot conf = new ConfigXml4Springboot();
	private Document doc;

	@BeforeEach
	void load(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("config.xml"), "<config><base orgTag=' DY ' empty='' port='70000' bad='x1' neg='-1'"
				+ " low='true' d='2.5'/></config>");
		// With a null parent, the loader sees only the temporary directory, so createDom can only
		// find this config.xml.
		ClassLoader cl = new URLClassLoader(new URL[]{dir.toUri().toURL()}, null);
		doc = conf.createDom(new DefaultResourceLoader(cl), "config.xml");
	}

	@Test
	void missingValuesUseDefaultOrNull() throws Exception {
		// A missing attribute with default 7 returns 7. A missing boolean, a missing text, or a
		// missing element config.tcp returns null.
		assertEquals(7, conf.getSetAttrPlusInt(doc, "config.base", "none", 7, 1, 9, null));
		assertNull(conf.getSetAttrBoolean(doc, "config.base", "none", null, null));
		assertNull(conf.getSetAttrBoolean(doc, "config.tcp", "enable", null, null));
		assertTrue(conf.getSetAttrBoolean(doc, "config.base", "low", null, null));
		assertNull(conf.getSetAttrTxt(doc, "config.base", "none", null, true, null));
		// getSetAttrInt with no default throws for the missing attribute instead of returning
		// null.
		Exception e = assertThrows(Exception.class, () -> conf.getSetAttrInt(doc, "config.base", "none", null, 0, 9, null));
		assertTrue(e.getMessage().contains("config.base") && e.getMessage().contains("none"));
	}

	@Test
	void numbersAreCheckedForRangeAndFormat() throws Exception {
		// With no maximum, 70000 passes the minimum of 100; a maximum of 65535 makes it fail.
		assertEquals(70000, conf.getSetAttrPlusInt(doc, "config.base", "port", null, 100, null, null));
		Exception e = assertThrows(Exception.class, () -> conf.getSetAttrPlusInt(doc, "config.base", "port", null, 100, 65535, null));
		assertTrue(e.getMessage().contains("config.base") && e.getMessage().contains("port"));
		e = assertThrows(Exception.class, () -> conf.getSetAttrInt(doc, "config.base", "bad", null, null, null, null));
		assertTrue(e.getMessage().contains("bad"));
		// Without an explicit minimum, -1 is refused; a minimum of -1 admits it.
		assertThrows(Exception.class, () -> conf.getSetAttrPlusInt(doc, "config.base", "neg", null, null, null, null));
		assertEquals(-1, conf.getSetAttrPlusInt(doc, "config.base", "neg", null, -1, 1000, null));
		assertEquals(2.5, conf.getSetAttrPlusDouble(doc, "config.base", "d", null, 0d, 3d, null));
		assertThrows(Exception.class, () -> conf.getSetAttrPlusDouble(doc, "config.base", "d", null, 0d, 2d, null));
		// x1 is neither an int nor a boolean, so both readers throw.
		assertThrows(Exception.class, () -> conf.getSetAttrBoolean(doc, "config.base", "bad", null, null));
	}

	@Test
	void txtEmptyAllowedOrNot() throws Exception {
		// ' DY ' comes back trimmed. An empty value is returned as empty text only when the fifth
		// argument is true.
		assertEquals("DY", conf.getSetAttrTxt(doc, "config.base", "orgTag", null, false, null));
		assertEquals("", conf.getSetAttrTxt(doc, "config.base", "empty", null, true, null));
		Exception e = assertThrows(Exception.class, () -> conf.getSetAttrTxt(doc, "config.base", "empty", null, false, null));
		assertTrue(e.getMessage().contains("empty"));
	}
}
