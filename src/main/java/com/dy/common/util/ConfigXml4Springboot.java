/*
 * Reads typed settings from an XML document loaded from the classpath. Every getter goes through
 * value(), which walks a dotted element path from the root and returns the trimmed attribute or
 * null. The getters then apply defaults, parse the text, and check ranges, turning every failure
 * into an Exception that names the path and attribute. A missing element, a missing attribute, and
 * a blank value are all treated alike.
 */
package com.dy.common.util;

import java.io.InputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * 读取类路径下的XML配置文件（如config.xml），按“config.base”式的元素路径取属性值
 * 属性缺省时取默认值；数值越界或格式不对时抛出异常
 */
public class ConfigXml4Springboot {

	/**
	 * 通过Spring资源加载器从类路径加载并解析XML文件
	 */
	public Document createDom(ResourceLoader loader, String fileName) throws Exception {
		// The classpath: prefix makes Spring resolve the name inside the application's classpath
		// rather than on the file system.
		Resource res = loader.getResource("classpath:" + fileName);
		if (!res.exists()) {
			throw new Exception("类路径中未找到配置文件" + fileName);
		}
		// try-with-resources closes the stream once SAXBuilder has finished building the document.
		try (InputStream in = res.getInputStream()) {
			return new SAXBuilder().build(in);
		}
	}

	/**
	 * 文本属性
	 * @param emptyAble 是否允许为空；不允许时，缺省或空值（无默认值）抛异常
	 */
	public String getSetAttrTxt(Document doc, String path, String attr, String dflt, boolean emptyAble, Object reserve) throws Exception {
		String v = value(doc, path, attr);
		// A blank value also falls back to the default. When there is no default and emptyAble is
		// true, the raw v is returned, which may be null or "".
		if (v == null || v.isEmpty()) {
			if (dflt != null) {
				return dflt;
			}
			if (!emptyAble) {
				throw new Exception(where(path, attr) + "不能为空！");
			}
		}
		return v;
	}

	/**
	 * 布尔属性（true/false），缺省时返回默认值（可为null）
	 */
	public Boolean getSetAttrBoolean(Document doc, String path, String attr, Boolean dflt, Object reserve) throws Exception {
		String v = value(doc, path, attr);
		if (v == null || v.isEmpty()) {
			return dflt;
		}
		// The match ignores case, so "TRUE" works, but any other word such as "yes" throws.
		if (v.equalsIgnoreCase("true")) {
			return true;
		}
		if (v.equalsIgnoreCase("false")) {
			return false;
		}
		throw new Exception(where(path, attr) + "的值(" + v + ")必须是true或false！");
	}

	/**
	 * 整数属性，min、max为null时不限
	 */
	public Integer getSetAttrInt(Document doc, String path, String attr, Integer dflt, Integer min, Integer max, Object reserve) throws Exception {
		return intValue(doc, path, attr, dflt, min, max);
	}

	/**
	 * 非负整数属性，min为null时下限为0
	 */
	public Integer getSetAttrPlusInt(Document doc, String path, String attr, Integer dflt, Integer min, Integer max, Object reserve) throws Exception {
		// Example: with min null, "-1" is rejected because the lower bound becomes 0.
		return intValue(doc, path, attr, dflt, min == null ? 0 : min, max);
	}

	/**
	 * 非负数值属性，min为null时下限为0
	 */
	public Double getSetAttrPlusDouble(Document doc, String path, String attr, Double dflt, Double min, Double max, Object reserve) throws Exception {
		String v = value(doc, path, attr);
		if (v == null || v.isEmpty()) {
			// required throws when dflt is null, so a missing numeric setting without a default is
			// an error rather than a null.
			return required(dflt, path, attr);
		}
		double d;
		try {
			d = Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new Exception(where(path, attr) + "的值(" + v + ")不是数值！");
		}
		double low = min == null ? 0d : min;
		// NaN is checked explicitly, since every comparison with NaN is false and it would
		// otherwise pass the range test.
		if (Double.isNaN(d) || d < low || (max != null && d > max)) {
			throw new Exception(where(path, attr) + "的值(" + v + ")必须在" + low + "~" + (max == null ? "" : max) + "范围内！");
		}
		return d;
	}

	private Integer intValue(Document doc, String path, String attr, Integer dflt, Integer min, Integer max) throws Exception {
		String v = value(doc, path, attr);
		if (v == null || v.isEmpty()) {
			return required(dflt, path, attr);
		}
		int n;
		try {
			// parseInt rejects decimals and values beyond the int range, and both are reported as
			// "not an integer".
			n = Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new Exception(where(path, attr) + "的值(" + v + ")不是整数！");
		}
		if ((min != null && n < min) || (max != null && n > max)) {
			throw new Exception(where(path, attr) + "的值(" + v + ")必须在" + (min == null ? "" : min) + "~" + (max == null ? "" : max) + "范围内！");
		}
		return n;
	}

	//数值属性缺省且无默认值时抛异常，因调用者都直接拆箱使用
	private <T> T required(T dflt, String path, String attr) throws Exception {
		if (dflt == null) {
			throw new Exception(where(path, attr) + "未配置！");
		}
		return dflt;
	}

	/**
	 * 按元素路径取属性值（去除首尾空白），元素或属性不存在时返回null
	 */
	private String value(Document doc, String path, String attr) throws Exception {
		if (doc == null) {
			throw new Exception("配置文档对象为空！");
		}
		// Splits on a literal dot: "config.base" gives ["config", "base"], so the root must be
		// named config and the first child named base is used.
		String[] names = path.split("\\.");
		Element e = doc.getRootElement();
		// A root name that doesn't match is treated as a missing setting, so defaults apply
		// instead of an error.
		if (!e.getName().equals(names[0])) {
			return null;
		}
		for (int i = 1; i < names.length && e != null; i++) {
			e = e.getChild(names[i]);
		}
		if (e == null) {
			return null;
		}
		String v = e.getAttributeValue(attr);
		// Trimming means an attribute of only spaces becomes "" and counts as missing.
		return v == null ? null : v.trim();
	}

	private String where(String path, String attr) {
		return "配置文件中" + path + "的属性" + attr;
	}
}
