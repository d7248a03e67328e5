package com.lanretia.ovulationfree;

import android.app.Activity;

import org.json.JSONArray;

/**
 * A utility class for managing a queue of pending backup operations.
 * It provides static methods for adding, retrieving, and removing items from a queue
 * that is persisted in the app's preferences.
 */
public class BackupQueue {
  // saves pending backup
  /**
   * Adds an item to the backup queue or updates its value if it already exists.
   * @param act The activity context.
   * @param prefname The unique name (key) for the item.
   * @param timestamp The value (timestamp) for the item.
   */
  protected static void savePending(Activity act, String prefname, int timestamp) {
    try {
      // prefs
      String pendingInitial = "";
      // The stored format is a JSON array of [name, timestamp] pairs, one per name.
      pendingInitial = AppHelper.getPreference(act, "backup_pending");
      JSONArray jsonV1 = null;
      if (pendingInitial == null) {
        jsonV1 = new JSONArray();
      } else {
        jsonV1 = new JSONArray(pendingInitial);
      }
      boolean saveNew = true;
      // check if name exists in pending array
      int len1 = jsonV1.length();
      for (int i = 0; i < len1; i++) {
        JSONArray item = jsonV1.getJSONArray(i);
        // Names are unique in the queue: a repeated save updates the timestamp in place instead of
        // adding a second entry.
        if (item.getString(0).equals(prefname)) {
          // The change goes into the nested array held by jsonV1, so it is written by the save
          // below.
          item.put(1, timestamp);
          saveNew = false;
          break;
        }
      }
      if (saveNew == true) {
        JSONArray item0 = new JSONArray();
        item0.put(prefname);
        item0.put(timestamp);
        jsonV1.put(item0);
      }
      // and save
      AppHelper.savePreference(act, "backup_pending", jsonV1.toString());
    } catch (Exception e) {
    }
  }

  /**
   * Loads the current backup queue from preferences.
   * @param act The activity context.
   * @return A JSON string representing the queue, or an empty string if none is stored or an error occurs.
   */
  protected static String loadPending(Activity act) {
    try {
      // prefs
      String pendingInitial = "";
      pendingInitial = AppHelper.getPreference(act, "backup_pending");
      if (pendingInitial != null) return pendingInitial;
    } catch (Exception e) {
    }
    // An empty string, not null, means no queue stored or a read error; callers parsing it as JSON
    // must handle that.
    return "";
  }

  /**
   * Synchronously removes an item from the backup queue based on its name.
   * @param act The activity context.
   * @param prefname The unique name (key) of the item to remove.
   */
  synchronized protected static void removePending(Activity act, String prefname) {
    try {
      // prefs
      String pendingInitial = "";
      pendingInitial = AppHelper.getPreference(act, "backup_pending");
      JSONArray jsonV1 = null;
      if (pendingInitial == null) {
        jsonV1 = new JSONArray();
      } else {
        jsonV1 = new JSONArray(pendingInitial);
      }
      int len = jsonV1.length();
      // An empty queue means nothing to remove, so no write takes place.
      if (len == 0) return;
      // iterate pending array
      JSONArray jsonV2 = new JSONArray();
      for (int i = 0; i < len; i++) {
        JSONArray item = jsonV1.getJSONArray(i);
        if (! item.getString(0).equals(prefname)) {
          // keep every item with another name
          jsonV2.put(item);
        }
      }
      AppHelper.savePreference(act, "backup_pending", jsonV2.toString());
    } catch (Exception e) {
    }
  }
}
