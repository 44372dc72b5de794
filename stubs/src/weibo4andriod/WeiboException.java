// Stand-in for the Sina Weibo SDK's (weibo4andriod) failure exception.
package weibo4andriod;

public class WeiboException extends Exception {
	public WeiboException(String msg) {
		super(msg);
	}
}
