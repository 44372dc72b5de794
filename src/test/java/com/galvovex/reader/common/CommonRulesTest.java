/*
 * Unit tests of the shared helpers: PlistHandler turning plist XML into maps and lists of strings,
 * the MapUtils defaults and XML form writer, StringUtils.split, the WebViewUtils article image
 * lists and the FileUtils path helpers. Inputs are built in place, and written XML is parsed back
 * with the JDK's XML parsers.
 */
package com.galvovex.reader.common;

import static org.junit.Assert.*;

import com.galvovex.mobile.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

/** The parsing and form rules that every download and submission rests on. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

	/**
	 * Wraps body in an XML prolog and a plist root, parses it with SAX into handler, and returns
	 * handler so the result can be read from it.
	 */
	private static PlistHandler parse(PlistHandler handler, String body) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>").getBytes("UTF-8")), handler);
		return handler;
	}

	@Test
	public void plistGivesNestedMapsAndListsOfStringsAnewEachParse() throws Exception {
		PlistHandler handler = new PlistHandler();
		String doc = "<dict><key>totalCount</key><integer>2</integer><key>files</key><array>"
				+ "<dict><key>id</key><string>7</string><key>title</key><string>甲 &amp; 乙</string></dict>"
				+ "<dict><key>id</key><string>6</string><key>tags</key><array><true/><real>1.5</real></array></dict>"
				+ "</array><key>after</key><string>x</string></dict>";
		// A dict root fills only the map result; integer, true and real values come out as their
		// text, and entities are decoded.
		HashMap<String, Object> map = parse(handler, doc).getMapResult();
		assertEquals("2", map.get("totalCount"));
		assertEquals("x", map.get("after"));
		ArrayList<?> files = (ArrayList<?>) map.get("files");
		assertEquals("甲 & 乙", ((HashMap<?, ?>) files.get(0)).get("title"));
		assertEquals("[true, 1.5]", ((HashMap<?, ?>) files.get(1)).get("tags").toString());
		assertTrue(handler.getArrayResult().isEmpty());

		// Clearing the list from the first parse does not affect a second parse, which again has
		// two files, so each parse builds new collections; an array root then leaves the map
		// result empty.
		files.clear();
		assertEquals(2, ((ArrayList<?>) parse(handler, doc).getMapResult().get("files")).size());
		ArrayList<Object> sites = parse(handler, "<array><dict><key>SiteId</key><string>1</string></dict></array>").getArrayResult();
		assertEquals("1", ((HashMap<?, ?>) sites.get(0)).get("SiteId"));
		assertTrue(handler.getMapResult().isEmpty());
	}

	@Test
	public void mapValuesDefaultAndTheFormIsEscapedXml() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("n", "12");
		map.put("bad", "x");
		// A missing string gives an empty string, a missing or non-numeric integer gives 0, and a
		// missing list gives an empty list.
		assertEquals("", MapUtils.getString(map, "missing"));
		assertEquals(12, MapUtils.getInteger(map, "n"));
		assertEquals(0, MapUtils.getInteger(map, "bad"));
		assertEquals(0, MapUtils.getInteger(map, "missing"));
		assertTrue(MapUtils.getList(new HashMap<String, ArrayList<HashMap<String, String>>>(), "3").isEmpty());

		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("realName", "张三 <a&b>");
		form.put("attachmentPath", "");
		// The first name becomes the root element and the second the element that holds one child
		// per form entry; the text is escaped, so it parses back unchanged, and an empty value
		// still gets its element.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(MapUtils.mapToByte(form, new String[] { "founder", "paper" }))).getDocumentElement();
		assertEquals("founder", root.getTagName());
		Element paper = (Element) root.getFirstChild();
		assertEquals("paper", paper.getTagName());
		assertEquals("张三 <a&b>", paper.getElementsByTagName("realName").item(0).getTextContent());
		assertEquals(1, paper.getElementsByTagName("attachmentPath").getLength());
	}

	@Test
	public void splitTakesTheWholeSeparator() {
		// The separator is matched as a whole string, so splitting on "}," removes exactly that
		// pair of characters at each match.
		assertArrayEquals(new String[] { "{\"a\":1", "{\"b\":2}" }, StringUtils.split("{\"a\":1},{\"b\":2}", "},"));
		assertArrayEquals(new String[] { "a:1", "b:2" }, StringUtils.split("a:1;b:2", ";"));
	}

	@Test
	public void articleImagesAreListedOnceEachAndAnAbsoluteOneKeepsItsAddress() {
		String html = "<h2>标题</h2>\n<img src=\"pic/t1.png\">\n<img src=\"http://localhost:18080/pic/m1.png\">";
		// Image sources are kept in page order; a relative one is resolved against the article
		// page's folder, and an absolute one is kept as given.
		ArrayList<String> imgs = WebViewUtils.getHtmlImgs(html);
		assertEquals("[pic/t1.png, http://localhost:18080/pic/m1.png]", imgs.toString());
		assertEquals("[http://localhost:18080/article/pic/t1.png, http://localhost:18080/pic/m1.png]",
				WebViewUtils.getAbsoluteHtmlImgs("http://localhost:18080/article/132.html", html, imgs).toString());
	}

	@Test
	public void fileNamesAndReadingWithoutAPath() {
		// The extension is taken after the last dot of the file name only, so the dot in folder
		// a.b is ignored; no dot or an empty path gives an empty string, and reading an empty path
		// gives null.
		assertEquals("mp4", FileUtils.getFileFormat("/sdcard/DCIM/a.b/clip.mp4"));
		assertEquals("", FileUtils.getFileFormat("/sdcard/noext"));
		assertEquals("", FileUtils.getFileFormat(""));
		assertEquals("clip.mp4", FileUtils.getFileName("/sdcard/DCIM/clip.mp4"));
		assertNull(FileUtils.fileToByte(""));
	}
}
