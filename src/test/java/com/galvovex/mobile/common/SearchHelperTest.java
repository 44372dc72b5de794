/*
 * Tests SearchHelper's search, text and binary document calls, and its one login retry, against
 * ReplacementServer, which is started before each test. Each test begins with a stored server
 * address, user name and password but no token. The token that sign-in writes to the preferences
 * carries state from one call to the next within a test.
 */
package com.galvovex.mobile.common;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

/** Document search, text and binary content, and the one sign-in retry, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SearchHelperTest {

	/**
	 * Stored as serverIP and used by post, so every request goes to this host and port.
	 */
	private static final String SERVER = "http://localhost:18080";
	private SharedPreferences readerMsg;

	@Before
	public void storeCredentials() {
		ReplacementServer.start();
		readerMsg = RuntimeEnvironment.getApplication().getSharedPreferences("readerMsg", 0);
		// No token is stored, so the first service call has to sign in. commit makes the values
		// visible before the test body runs.
		readerMsg.edit().putString("serverIP", SERVER).putString("userName", "reader").putString("password", "reader123").commit();
	}

	/**
	 * Raw post that bypasses SearchHelper, so a test can see the server's reply, including its
	 * error key, for a given token and the fixed docID.
	 */
	private Map<Object, Object> post(String service, String token) {
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("token", token);
		params.put("docID", "132");
		return new HttpRequestInterface().doRequestPost(SERVER + "/Service/v1/" + service + "?format=json", params);
	}

	@Test
	public void searchSignsInFirstThenGivesTheHitCountAndThePageAsked() {
		// rows is the total hit count as a string, while docs holds only the requested page, here
		// two entries. The flag true lets the call sign in, since no token is stored yet.
		Map<String, Object> found = SearchHelper.getSearchDocs(readerMsg, "供暖", 1, 2, true);
		assertEquals("3", found.get("rows"));
		List<?> docs = (List<?>) found.get("docs");
		assertEquals(2, docs.size());
		assertEquals("多地启动冬季供暖", ((Map<?, ?>) docs.get(0)).get("title"));
		assertEquals("132", ((Map<?, ?>) docs.get(1)).get("docID"));
		// The stored token came from the login reply.
		assertTrue(readerMsg.getString("token", "").startsWith("T"));

		// A search with no hits still gives rows "0" and an empty docs list rather than an empty
		// map. The false flag works here because a token is now stored.
		Map<String, Object> none = SearchHelper.getSearchDocs(readerMsg, "月球", 0, 10, false);
		assertEquals("0", none.get("rows"));
		assertTrue(((List<?>) none.get("docs")).isEmpty());
	}

	@Test
	public void aHitWhoseTextHoldsABraceAndACommaComesBackWhole() throws Exception {
		Path data = Files.createTempDirectory("stubdata");
		Files.copy(Paths.get("stubs/data/users.tsv"), data.resolve("users.tsv"));
		String sets = "集合{1,2},{3}的并集是{1,2,3}。";
		// Appends one tab-separated document row to a private copy of the data, with an abstract
		// that contains braces and commas.
		Files.writeString(data.resolve("docs.tsv"), Files.readString(Paths.get("stubs/data/docs.tsv"))
				+ "11\t200\t数学课讲集合\t" + sets + "\t通讯员 王芳\t2012-12-04 08:00:00\t\t\t\n");
		// Points the server at the copied data. The finally block clears the property so later
		// tests use the default files.
		System.setProperty("stubserver.data", data.toString());
		try {
			Map<String, Object> found = SearchHelper.getSearchDocs(readerMsg, "集合", 0, 10, true);
			assertEquals("1", found.get("rows"));
			// The abstract must come back unchanged, so parsing the reply must not split on its
			// braces or commas.
			assertEquals(sets, ((Map<?, ?>) ((List<?>) found.get("docs")).get(0)).get("abstract"));
		} finally {
			System.clearProperty("stubserver.data");
		}
	}

	@Test
	public void docContentGivesTopicWordCountAuthorAndText() {
		// Signs in first so the false flag, which forbids a retry, still has a valid token.
		assertTrue(DocHelper.autoLoginSaveInfo(readerMsg));
		Map<String, String> doc = SearchHelper.getDocContent(readerMsg, "131", false);
		assertEquals("城区新开通三条公交线路", doc.get("sysTopic"));
		assertEquals("本报记者 李华", doc.get("author"));
		assertEquals("新线路连接北郊新区与老城区，首末班时间同步延长半小时。", doc.get("content"));
		// wordCount must equal the content's length in chars, given as a string.
		assertEquals(String.valueOf(doc.get("content").length()), doc.get("wordCount"));
	}

	@Test
	public void docBinaryGivesTheContent() throws Exception {
		assertTrue(DocHelper.autoLoginSaveInfo(readerMsg));
		byte[] picture = Files.readAllBytes(Paths.get("stubs/data/www/pic/m1.png"));
		// Binary content comes back as the Base64 text of the file's bytes.
		assertEquals(Base64.getEncoder().encodeToString(picture), SearchHelper.getDocBinary(readerMsg, "132", false));
	}

	@Test
	public void aRefusedTokenSignsInOnceElseTheCallComesBackEmpty() {
		readerMsg.edit().putString("token", "stale").commit();
		// With the retry flag false, a refused token gives an empty map and the stale token is
		// left as it was.
		assertTrue(SearchHelper.getDocContent(readerMsg, "132", false).isEmpty());
		assertEquals("stale", readerMsg.getString("token", ""));
		// With true, the same call signs in once, stores the new token and succeeds.
		assertEquals("市政府召开常务会议部署冬季供暖工作", SearchHelper.getDocContent(readerMsg, "132", true).get("sysTopic"));
		String token = readerMsg.getString("token", "");
		// The server's log must show a login for the stored user that issued exactly the token now
		// stored.
		assertTrue(ReplacementServer.received().contains("login userName=reader token=" + token));

		readerMsg.edit().putString("token", "stale").putString("password", "wrong").commit();
		// When the login itself fails, the binary call gives an empty string rather than null.
		assertEquals("", SearchHelper.getDocBinary(readerMsg, "132", true));
		readerMsg.edit().remove("userName").commit();
		Map<String, Object> refused = SearchHelper.getSearchDocs(readerMsg, "供暖", 0, 10, true);
		// Without a user name no login is tried, and search gives the zero-row result.
		assertEquals("0", refused.get("rows"));
		assertTrue(((List<?>) refused.get("docs")).isEmpty());
		readerMsg.edit().remove("token").commit();
		// With no token at all, search gives an empty map instead, and no token gets stored.
		assertTrue(SearchHelper.getSearchDocs(readerMsg, "供暖", 0, 10, true).isEmpty());
		assertFalse(readerMsg.contains("token"));
	}

	@Test
	public void errorInfoIsTheReplysErrorKindElseEmpty() {
		HttpRequestInterface hri = new HttpRequestInterface();
		assertEquals("", hri.getErrorInfo(null));
		// A stale token makes the service reply with the error kind "result".
		assertEquals("result", hri.getErrorInfo(post("Article.mvc/GetDocBinaryContent", "stale")));
		// An unknown path does not answer 200, so doRequestPost returns null.
		assertNull(new HttpRequestInterface().doRequestPost(SERVER + "/nothing", new HashMap<Object, Object>()));
		assertTrue(DocHelper.autoLoginSaveInfo(readerMsg));
		// With a fresh token the reply carries no error key.
		assertEquals("", hri.getErrorInfo(post("Article.mvc/GetDocTextContent", readerMsg.getString("token", ""))));
	}
}
