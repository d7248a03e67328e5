package com.lanretia.ladychat;

import java.util.HashMap;

import org.json.JSONArray;

// In-memory flag maps keyed by id. Each map is allocated lazily on first
// use and dropped again by clearFlags().
//
// Not thread-safe.
public final class ReadFlags {

    // Ids marked through markRead().
    protected static HashMap<String, String> readFlags = null;

    // Flags set during this session through setLocalFlag(); checked
    // together with the loaded flags by isFlagged().
    protected static HashMap<String, String> localFlags = null;

    // Ids marked through hide().
    protected static HashMap<String, String> hiddenFlags = null;

    // Flags built by loadDislikeFlags() on the first isFlagged() call and
    // kept until clearFlags().
    protected static HashMap<String, String> dislikeFlags = null;

    /**
     * Drops all four maps; each is rebuilt lazily on next use, and dislikeFlags is reloaded from
     * ChatUtil.getDislikes() on the next isFlagged() call.
     */
    protected static void clearFlags() {
        try {
            localFlags = null;
            dislikeFlags = null;
            readFlags = null;
            hiddenFlags = null;
        } catch (Exception ex) {

        }
    }

    // Stores "1" when flag is true, otherwise "0".
    protected static void setLocalFlag(String cid, boolean flag) {
        // A later call for the same id overwrites the earlier value, so setting false after true
        // unflags it locally.
        try {
            if (localFlags == null) {
                localFlags = new HashMap<String, String>();
            }
            String val = "0";
            if (flag) {
                val = "1";
            }
            localFlags.put(cid, val);
        } catch (Exception ex) {

        }
    }

    /**
     * True when either the loaded flags or the session flags hold "1" for the id; any exception,
     * including a null dislikeFlags, yields false.
     */
    protected static boolean isFlagged(String cid) {
        try {
            if (dislikeFlags == null) {
                loadDislikeFlags();
            }
            if (localFlags == null) {
                localFlags = new HashMap<String, String>();
            }
            // dislikeFlags is non-null here only if loadDislikeFlags() got as far as allocating the
            // map; a missing id gives null, which is not "1".
            boolean disliked = "1".equals(dislikeFlags.get(cid));
            boolean localFlag = "1".equals(localFlags.get(cid));
            if (disliked || localFlag) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Checks only the session flags, ignoring the loaded ones.
     */
    protected static boolean isLocalFlagged(String cid) {
        try {
            if (localFlags == null) {
                localFlags = new HashMap<String, String>();
            }
            return "1".equals(localFlags.get(cid));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Unknown ids, and a null id, read as not hidden.
     */
    protected static boolean isHidden(String cid) {
        try {
            if (hiddenFlags == null) {
                hiddenFlags = new HashMap<String, String>();
            }
            return "1".equals(hiddenFlags.get(cid));
        } catch (Exception ex) {
            return false;
        }
    }

    protected static void markRead(String cid) {
        try {
            if (readFlags == null) {
                readFlags = new HashMap<String, String>();
            }
            readFlags.put(cid, "1");
        } catch (Exception ex) {

        }
    }

    /**
     * Unknown ids read as unread; the map is allocated even on a read.
     */
    protected static boolean isRead(String cid) {
        try {
            if (readFlags == null) {
                readFlags = new HashMap<String, String>();
            }
            return "1".equals(readFlags.get(cid));
        } catch (Exception ex) {
            return false;
        }
    }

    protected static void hide(String cid) {
        try {
            if (hiddenFlags == null) {
                hiddenFlags = new HashMap<String, String>();
            }
            hiddenFlags.put(cid, "1");
        } catch (Exception ex) {

        }
    }

    // Rebuilds dislikeFlags from ChatUtil.getDislikes(): an id is flagged
    // when either of its two flag columns is "1".
    protected static void loadDislikeFlags() {
        try {
            // The map is replaced before the fetch, so a null result or a bad row leaves an empty
            // or partly filled map that stays in use until clearFlags().
            dislikeFlags = new HashMap<String, String>();
            JSONArray array = ChatUtil.getDislikes();
            if (array == null) {
                return;
            }
            int len = array.length();
            for (int i = 0; i < len; i++) {
                // Each row is expected as [id, flag, flag, ...]; a short or non-array row throws
                // and stops the loop, keeping the rows already added.
                JSONArray row = array.getJSONArray(i);
                String cid = row.getString(0);
                String c0 = row.getString(1);
                String c1 = row.getString(2);
                boolean flag = false;
                if ("1".equals(c0)) {
                    flag = true;
                }
                if ("1".equals(c1)) {
                    flag = true;
                }
                // Only flagged ids are stored, so a lookup of an unflagged id returns null.
                if (flag) {
                    dislikeFlags.put(cid, "1");
                }
            }
        } catch (Exception ex) {
        }
    }
}
