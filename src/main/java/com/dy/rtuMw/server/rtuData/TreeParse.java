/*
 * Builds a TreeConfig tree from classpath RtuDataDealTree.xml, read with JDOM, where nested task
 * elements become nested nodes under a single root task. Each task needs a non-blank id and class,
 * each unique across the whole file, plus a non-blank name and an enable value of true or false.
 * Its class must load and instantiate as a Task. Any failure is printed and parseConfig returns
 * null. The ids and classes lists keep growing across calls, so a second parse on the same
 * instance reports every entry as a duplicate.
 */
package com.dy.rtuMw.server.rtuData;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class TreeParse {
	
	/**
	 * Trimmed ids and class names seen so far, filled in document order for the duplicate checks.
	 */
	public List<String> ids = new ArrayList<String>();
	public List<String> classes = new ArrayList<String>();

	/**
	 * Never throws, so callers must treat a null return as a failed configuration.
	 */
	protected TreeConfig parseConfig(ResourceLoader resourceLoader) {
		TreeConfig tree = null;
		try {
			Resource resource = resourceLoader.getResource("classpath:RtuDataDealTree.xml");
			URL configFileURL = resource.getURL();
			Document doc = createDom(configFileURL);
			tree = parse(doc);
		} catch (Exception e) {
			System.out.println("系统启动时，初始上行数据处理任务配置出错 !");
			System.out.println(e.getMessage());
			e.printStackTrace();
			tree = null;
		}
		return tree;
	}

	/**
	 * Every failure, including a null document, is rethrown as one wrapped exception carrying the
	 * cause.
	 */
	private Document createDom(URL configFileURL) throws Exception {
		if (configFileURL == null)
			throw new Exception("未得到上行数据处理任务配置文件!", null);
		Document doc = null;
		try {
			SAXBuilder sb = new SAXBuilder();
			//禁止解析外部实体
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = sb.build(configFileURL);
			if (doc == null)
				throw new Exception("未生成上行数据处理任务配置文件的DOM对象!", null);
			return doc;
		} catch (Exception e) {
			throw new Exception("生成上行数据处理任务配置文件的DOM对象失败!", e);
		}
	}

	/**
	 * Only direct task children of the root element count here; deeper tasks are handled
	 * recursively through the single root task.
	 */
	private TreeConfig parse(Document doc) throws Exception {
		Element root = doc.getRootElement();
		if (root == null)
			throw new Exception("未得到上行数据处理任务配置文件根元素project!");
		List<Element> rootTasks = root.getChildren("task");
		if (rootTasks == null || rootTasks.size() == 0)
			throw new Exception("未得到上行数据处理任务配置文件根任务task!");
		if (rootTasks.size() > 1)
			throw new Exception("未得到上行数据处理任务配置文件根任务task必须只有一个!");
		TreeConfig tree = new TreeConfig();
		tree.taskConf = new TaskConfig();
		parseNode(rootTasks.get(0), tree,tree.taskConf);
		return tree;
	}

	/**
	 * Fills taskConf from the attributes, then builds me's children; me and taskConf are the same
	 * node's pair.
	 */
	private void parseNode(Element taskEle, TreeConfig me,TaskConfig taskConf) throws Exception{
		if(taskEle==null)
			throw new Exception("分析上行数据处理任务配置文件出错！");
		String id = taskEle.getAttributeValue("id");
		if(id==null||id.trim().equals("")){
			throw new Exception("上行数据处理任务配置文件中id必须配置！");
		}else{
			id = id.trim();
			// The check spans the whole tree, so two tasks with id="a" at different depths also
			// fail.
			if(ids.contains(id)){
				throw new Exception("上行数据处理任务配置文件中id="+id+"重复配置！");
			}else{
				taskConf.id = id;
				this.ids.add(id);
			}
		}
		String name = taskEle.getAttributeValue("name");
		if(name==null||name.trim().equals("")){
			throw new Exception("上行数据处理任务配置文件中name必须配置！");
		}else{
			name = name.trim();
			taskConf.name = name;
		}
		String enable = taskEle.getAttributeValue("enable");
		// The value is compared after trimming, so " true " is accepted but "TRUE" is rejected.
		if(enable==null||(!enable.trim().equals("true")&&!enable.trim().equals("false"))){
			throw new Exception("上行数据处理任务配置文件中enable必须配置，并且值只能为true或false！");
		}else{
			if(enable.trim().equals("true"))
				taskConf.enable = true;
			if(enable.trim().equals("false"))
				taskConf.enable = false;
		}
		String clazz = taskEle.getAttributeValue("class");
		if(clazz==null||clazz.trim().equals("")){
			throw new Exception("上行数据处理任务配置文件中class必须配置！");
		}else{
			clazz = clazz.trim();
			if(classes.contains(clazz)){
				throw new Exception("上行数据处理任务配置文件中class="+clazz+"重复配置！");
			}else{
				taskConf.clazz = clazz;
				this.classes.add(clazz);
			}
		}
		// A missing class surfaces as ClassNotFoundException from Class.forName.
		checkClass(taskConf.clazz);
		//解析子任务
		parseSubNode(taskEle,me);
	}

	private void parseSubNode(Element ele,TreeConfig parent) throws Exception{
		List<Element> list = ele.getChildren("task");
		if(list!=null&&list.size()>0){
			// The slot is filled before the child is parsed, so array order matches XML order; a
			// child that throws leaves later slots null, but the whole parse fails anyway.
			parent.subTreeConfs = new TreeConfig[list.size()];
			Iterator<Element> it = list.iterator();
			Element e = null;
			int count = 0;
			while(it.hasNext()){
				e = it.next();
				TreeConfig me = new TreeConfig();
				me.taskConf = new TaskConfig();
				parent.subTreeConfs[count++] = me;
				parseNode(e,me,me.taskConf);
			}
		}
	}

	private void checkClass(String clazz) throws Exception {
		Class<?> c = Class.forName(clazz);
		if(c==null){
			throw new Exception("上行数据处理任务配置文件中不能实例化class="+clazz+"！");
		}else{
			// Creates a throwaway instance through the no-arg constructor, so constructor side
			// effects run once at parse time.
			Object o = c.getDeclaredConstructor().newInstance();
			if(!(o instanceof Task)){
				throw new Exception("上行数据处理任务配置文件中class="+clazz+"必须实现Task接口！");
			}
		}
	}
}
