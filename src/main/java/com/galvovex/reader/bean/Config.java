/*
 * Plain holder for site settings: a numeric site id, the publish server, the latest version string
 * with its download URL, and the addresses of the inform, about and vote servers. Every field is
 * private, with a getter and setter that store and return it unchanged. There is no validation,
 * and no default beyond Java's 0 for the id and null for the strings.
 */
package com.galvovex.reader.bean;

public class Config {
	/**
	 * Stays 0 until setSiteId is called.
	 */
	private int siteId;
	private String pubServer;
	private String lastestVersion;
	private String lastestVersionUrl;
	private String informServerAddress;
	private String aboutServerAddress;
	private String voteServerAddress;
	public int getSiteId() {
		return siteId;
	}
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	public String getPubServer() {
		return pubServer;
	}
	public void setPubServer(String pubServer) {
		this.pubServer = pubServer;
	}
	public String getLastestVersion() {
		return lastestVersion;
	}
	public void setLastestVersion(String lastestVersion) {
		this.lastestVersion = lastestVersion;
	}
	public String getLastestVersionUrl() {
		return lastestVersionUrl;
	}
	public void setLastestVersionUrl(String lastestVersionUrl) {
		this.lastestVersionUrl = lastestVersionUrl;
	}
	public String getInformServerAddress() {
		return informServerAddress;
	}
	public void setInformServerAddress(String informServerAddress) {
		this.informServerAddress = informServerAddress;
	}
	public String getAboutServerAddress() {
		return aboutServerAddress;
	}
	public void setAboutServerAddress(String aboutServerAddress) {
		this.aboutServerAddress = aboutServerAddress;
	}
	public String getVoteServerAddress() {
		return voteServerAddress;
	}
	public void setVoteServerAddress(String voteServerAddress) {
		this.voteServerAddress = voteServerAddress;
	}
	
	
}
