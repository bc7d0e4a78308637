// Stand-in for the analytics service: sends an event by writing it to the log.
package com.solroro.aps;

import java.util.UUID;

import org.json.JSONObject;

import android.util.Log;

public class APSAnalytics {

  private static final String TAG = "APSAnalytics";
  private static final APSAnalytics instance = new APSAnalytics();
  private static final String sessionId = UUID.randomUUID().toString();

  public static APSAnalytics getInstance() {
    return instance;
  }

  public String getCurrentSessionId() {
    return sessionId;
  }

  public void sendAppFeatureEvent(String name, JSONObject data) {
    Log.i(TAG, "feature event " + name + ": " + data);
  }

  public void sendCrashEvent(JSONObject data) {
    Log.i(TAG, "crash event: " + data);
  }
}
