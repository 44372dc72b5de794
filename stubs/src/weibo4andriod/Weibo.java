// Stand-in for the Sina Weibo SDK's (weibo4andriod) client: posts are answered locally, failing without a token.
package weibo4andriod;

import java.io.File;

public class Weibo {
	public static String CONSUMER_KEY = "sina-consumer-key";
	public static String CONSUMER_SECRET = "sina-consumer-secret";
	private String token, secret;

	public void setToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public Status updateStatus(String text) throws WeiboException {
		return uploadStatus(text, null);
	}

	public Status uploadStatus(String text, File image) throws WeiboException {
		if (isBlank(token) || isBlank(secret))
			throw new WeiboException("no access token");
		if (isBlank(text))
			throw new WeiboException("empty text");
		if (image != null && !image.isFile())
			throw new WeiboException("no image file " + image);
		return new Status(text, image);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
