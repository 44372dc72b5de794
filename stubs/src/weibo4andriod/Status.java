// Stand-in for the Sina Weibo SDK's (weibo4andriod) posted status: what was posted.
package weibo4andriod;

import java.io.File;

public class Status {
	private final String text;
	private final File image;

	Status(String text, File image) {
		this.text = text;
		this.image = image;
	}

	public String toString() {
		return "Status{text=" + text + (image == null ? "" : ", image=" + image) + "}";
	}
}
