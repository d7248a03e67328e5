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
      JSONArray queue = null;
      if (pendingInitial == null) {
        queue = new JSONArray();
      } else {
        queue = new JSONArray(pendingInitial);
      }
      boolean saveNew = true;
      // check if name exists in pending array
      int len = queue.length();
      for (int i = 0; i < len; i++) {
        JSONArray item = queue.getJSONArray(i);
        // Names are unique in the queue: a repeated save updates the timestamp in place instead of
        // adding a second entry.
        if (item.getString(0).equals(prefname)) {
          // The change goes into the nested array held by queue, so it is written by the save
          // below.
          item.put(1, timestamp);
          saveNew = false;
          break;
        }
      }
      if (saveNew) {
        JSONArray newItem = new JSONArray();
        newItem.put(prefname);
        newItem.put(timestamp);
        queue.put(newItem);
      }
      // and save
      AppHelper.savePreference(act, "backup_pending", queue.toString());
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
      JSONArray queue = null;
      if (pendingInitial == null) {
        queue = new JSONArray();
      } else {
        queue = new JSONArray(pendingInitial);
      }
      int len = queue.length();
      // An empty queue means nothing to remove, so no write takes place.
      if (len == 0) return;
      // iterate pending array
      JSONArray kept = new JSONArray();
      for (int i = 0; i < len; i++) {
        JSONArray item = queue.getJSONArray(i);
        if (! item.getString(0).equals(prefname)) {
          // keep every item with another name
          kept.put(item);
        }
      }
      AppHelper.savePreference(act, "backup_pending", kept.toString());
    } catch (Exception e) {
    }
  }
}
