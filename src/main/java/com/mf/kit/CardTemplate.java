/*
 * Holds a card template's name, name font id, name colour and group colour, and moves them to and
 * from a small XML file. getTemplateString serialises the four fields under a cardtemplate root,
 * updateCardTemplateXMLFile writes that text to a path, and readCardTemplate parses such a file
 * back into the same fields. Colours are stored as the decimal text of the signed int, so the
 * default name colour 0xFF000000 is written as -16777216 and Integer.valueOf reads it back to the
 * same value.
 */
package com.mf.kit;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * 名片模板类
 * 
 */
public class CardTemplate {

	public Context _context;

	public String strName;// 姓名
	public int nameFontId;// 字体
	public int nameColor;// 姓名颜色
	public int groupColor;// 分组颜色

	public CardTemplate(Context context) {
		_context = context;
		strName = "Name";
		nameFontId = 0;
		// Defaults are opaque black for the name, opaque red for the group and font id 0.
		nameColor = 0XFF000000;
		groupColor = 0xFFFF0000;
	}

	/**
	 * 更新模板的xml文件
	 * 
	 * @param filename
	 *            文件路径
	 * @return 成功,返回TRUE.失败,返回FALSE
	 */
	public boolean updateCardTemplateXMLFile(String filename) {
		boolean updated = false;
		// A null result from serialising skips the write, so updated stays false.
		String tmpString = getTemplateString();// 对模板进行格式化
		if (tmpString != null) {
			if (UtilToolKit.writeStringToFile(filename, tmpString, 0)) {
				Log.v("update:", "Ok");
				updated = true;
			}
		}
		return updated;
	}

	/**
	 * 对模板内容进行格式化
	 * @return 格式化以后的内容字串,失败返回null
	 */
	public String getTemplateString() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		Log.v("getTemplateString:", "start");
		try {
			serializer.setOutput(writer);
			// Writes an XML declaration with UTF-8 encoding and standalone="yes".
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "cardtemplate");
			serializer.attribute("", "version", "0.1");
			serializer.startTag("", "name");
			serializer.text(strName);
			serializer.endTag("", "name");
			serializer.startTag("", "namefontid");
			serializer.text(String.valueOf(nameFontId));
			serializer.endTag("", "namefontid");
			serializer.startTag("", "namecolor");
			serializer.text(String.valueOf(nameColor));
			serializer.endTag("", "namecolor");
			serializer.startTag("", "groupcolor");
			serializer.text(String.valueOf(groupColor));
			serializer.endTag("", "groupcolor");
			serializer.endTag("", "cardtemplate");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取模板表的各项数据 
	 * @param filename 模板xml配置文件的保存路径
	 * @return 始终返回TRUE
	 */
	public boolean readCardTemplate(String filename) {
		Document doc;
		NodeList nodeList;

		try {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// keep DOCTYPE declarations and external entities out
				try {
					// Parsers that do not recognise this feature throw; that is ignored so that
					// parsing still goes ahead.
					factory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				} catch (Exception fe) {
				}
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				File xmlFile = new File(filename);
				doc = builder.parse(xmlFile);
				// Searched from the document, so the cardtemplate root itself is found.
				NodeList templates = doc.getElementsByTagName("cardtemplate");
				// Only the first cardtemplate element is read; if there is none, item(0) is null,
				// and the exception caught below leaves every field unchanged.
				nodeList = templates.item(0).getChildNodes();
				Log.v("nd:", "" + nodeList.getLength());
				// Whitespace text nodes and unknown elements match no branch and are skipped.
				// Fields are assigned as they are met, so an empty element or a non-numeric value
				// ends the loop with the earlier fields already updated.
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node nd = nodeList.item(i);

					String tmp = nd.getNodeName();
					Log.v("nd:", tmp);

					if (tmp.compareTo("name") == 0) {
						strName = nd.getFirstChild().getNodeValue();
						Log.v("ndvalue:", strName);
					} else if (tmp.compareTo("namefontid") == 0) {
						nameFontId = Integer.valueOf(nd.getFirstChild()
								.getNodeValue()).intValue();
					} else if (tmp.compareTo("namecolor") == 0) {
						nameColor = Integer.valueOf(nd.getFirstChild()
								.getNodeValue()).intValue();
					} else if (tmp.compareTo("groupcolor") == 0) {
						groupColor = Integer.valueOf(nd.getFirstChild()
								.getNodeValue()).intValue();
					}
				}
				return true;
			} catch (Exception e) {
				Log.v("ndvalue:", e.getMessage());
				UtilToolKit.OutMsg(e.getLocalizedMessage());
			}
		} catch (Throwable e) {
		}
		return true;
	}

}
