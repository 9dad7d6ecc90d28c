package com.tordaren.uitoolkit2.models;

import org.json.JSONObject;

/**
 * A server's reply: {"status": ..., "message": ..., "data": ...}. A call that failed gives a
 * reply with no JSON and mStatus false.
 */
public class Reply {
	public boolean mStatus;
	public Object mData;
	private final JSONObject mJson;

	public Reply(JSONObject json) {
		mJson = json;
		if (json != null) {
			mStatus = json.optBoolean("status", false);
			mData = json.opt("data");
		}
	}

	public boolean getStatus() {
		return mStatus;
	}

	public JSONObject getJson() {
		return mJson;
	}
}
