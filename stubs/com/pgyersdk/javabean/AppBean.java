// A plain stand-in for the Pgyer update SDK's AppBean (the new version's details), with only the
// member this app reads.
package com.pgyersdk.javabean;

public class AppBean {

	private String downloadURL;

	public AppBean(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
