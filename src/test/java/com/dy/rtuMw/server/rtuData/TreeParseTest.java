/*
 * Tests TreeParse, which reads the uplink task-tree XML through a Spring ResourceLoader. One test
 * parses the configuration found by a default loader and checks that each listed id equals the
 * public static taskId of its class. The other writes small trees to a temp file and expects
 * parseConfig to return null for each invalid one.
 */
package com.dy.rtuMw.server.rtuData;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * 上行数据处理任务树配置的解析与检查
 */
public class TreeParseTest {

	@TempDir
	Path dir;

	private static final String P = "com.dy.rtuMw.server.rtuData.";

	private TreeConfig parse(String xml) throws Exception {
		Path f = dir.resolve("tree.xml");
		Files.writeString(f, xml, StandardCharsets.UTF_8);
		// This loader ignores the location, so whatever path TreeParse requests, it reads the temp
		// file.
		ResourceLoader loader = new DefaultResourceLoader() {
			@Override
			public Resource getResource(String location) {
				return new FileSystemResource(f);
			}
		};
		return new TreeParse().parseConfig(loader);
	}

	private static String task(String id, String enable, String clazz, String children) {
		return "<task id=\"" + id + "\" name=\"n\" enable=\"" + enable + "\" class=\"" + clazz + "\">" + children + "</task>";
	}

	@Test
	void shippedTreeUsesEachTaskIdOnce() throws Exception {
		TreeParse tp = new TreeParse();
		TreeConfig tree = tp.parseConfig(new DefaultResourceLoader());
		assertNotNull(tree);
		// ids and classes are parallel lists indexed alike, and the loop below relies on that.
		assertEquals(51, tp.ids.size());
		for (int i = 0; i < tp.ids.size(); i++) {
			// getField finds only public fields, and get(null) needs a static field, so each task
			// class must declare a public static taskId.
			assertEquals(tp.ids.get(i), Class.forName(tp.classes.get(i)).getField("taskId").get(null));
		}
		assertEquals("TkReceive", tree.taskConf.id);
		assertEquals("TkRtuData", tree.subTreeConfs[0].taskConf.id);
	}

	@Test
	void badTreesAreRefused() throws Exception {
		String ok = task("TkRtuData", "true", P + "TkRtuData", "");
		// A disabled root with one enabled child still parses to a tree.
		assertNotNull(parse("<project>" + task("TkReceive", "false", P + "TkReceive", ok) + "</project>"));
		//两个根任务、重复id、重复class、非Task类、enable非true/false
		assertNull(parse("<project>" + ok + task("TkReceive", "true", P + "TkReceive", "") + "</project>"));
		// In this tree, the root reuses the child's id.
		assertNull(parse("<project>" + task("TkRtuData", "true", P + "TkReceive", ok) + "</project>"));
		// In this tree, the root reuses the child's class.
		assertNull(parse("<project>" + task("TkReceive", "true", P + "TkRtuData", ok) + "</project>"));
		assertNull(parse("<project>" + task("TkReceive", "true", "java.lang.String", "") + "</project>"));
		assertNull(parse("<project>" + task("TkReceive", "yes", P + "TkReceive", "") + "</project>"));
	}
}
