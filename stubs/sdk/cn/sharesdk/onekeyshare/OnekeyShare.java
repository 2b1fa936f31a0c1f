// Stand-in for ShareSDK's OnekeyShare: records what it is given; show() opens the system share chooser
// (ACTION_SEND) with the title, the text and the link. Platforms, images and views are recorded only.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {
	private final Map<String, Object> mParams = new HashMap<String, Object>();

	public OnekeyShare() {
	}

	public void setAddress(String address) {
		mParams.put("address", address);
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		mParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setFilePath(String filePath) {
		mParams.put("filePath", filePath);
	}

	public void setComment(String comment) {
		mParams.put("comment", comment);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		mParams.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		mParams.put("venueDescription", venueDescription);
	}

	public void setPlatform(String platform) {
		mParams.put("platform", platform);
	}

	public void setInstallUrl(String installUrl) {
		mParams.put("installUrl", installUrl);
	}

	public void setExecuteUrl(String executeUrl) {
		mParams.put("executeUrl", executeUrl);
	}

	public void setViewToShare(View view) {
		mParams.put("viewToShare", view);
	}

	public void setEditPageBackground(View view) {
		mParams.put("editPageBackground", view);
	}

	public void setSilent(boolean silent) {
		mParams.put("silent", silent);
	}

	public void setShareFromQQAuthSupport(boolean support) {
		mParams.put("shareFromQQAuthSupport", support);
	}

	public void setDialogMode() {
		mParams.put("dialogMode", true);
	}

	public void disableSSOWhenAuthorize() {
		mParams.put("disableSSO", true);
	}

	/** Opens the system share chooser with the title as subject and the text followed by the link. */
	public void show(Context context) {
		String title = (String) mParams.get("title");
		String text = (String) mParams.get("text");
		String url = (String) (mParams.get("url") != null ? mParams.get("url") : mParams.get("titleUrl"));
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text == null ? url : url == null ? text : text + "\n" + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
