/*
 * Supplies chat rows to a ListView from a list of JSONArray rows, inflating and binding each row's
 * view once and caching it by position. ChatFeed feeds rows in through addItems, prepending newer
 * posts or appending older ones, and reads getFirstId and getLastId as paging cursors. getView
 * broadcasts "moredata" when the last row is drawn, which drives the next page load. Rows whose
 * column 6 value is flagged in ReadFlags are dropped on the way in. Clicks on a row's profile
 * frame open a user or profile screen, and clicks on its topic broadcast "topicpost"; both read
 * the row position back from the view tag.
 */
package com.lanretia.ladychat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

// Backs the chat feed ListView. Each row is inflated from the `chatpost`
// layout and bound to a JSONArray row; rows are kept as JSONArrays.
//
// Two modes (mode=0 normal, mode=1 preview): in preview mode row clicks
// are ignored; fields are still bound.
public class PostAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    // LayoutInflater used to build each row view, resolved from the
    // Context at construction.
    protected LayoutInflater inflater = null;

    // Source of truth for the feed. Rows are appended (from the bottom
    // of the list via ChatFeed.loadMore) and prepended (from the top via
    // ChatFeed.loadNewPosts).
    protected ArrayList<JSONArray> items = null;

    // Parallel to `items`: a cached inflated View per row so that we don't
    // re-inflate `chatpost` on every getView() call. getView() allocates a
    // larger array when it sees a row index past the end.
    protected View [] rowViews = null;

    // Activity used for image loading and for starting activities.
    protected Activity activity = null;

    // Cached broadcast intent reused for every "moredata" fire. Allocated
    // lazily on first need.
    protected Intent moreDataIntent = null;

    // 0 = normal feed, 1 = preview mode (row clicks are ignored).
    protected int mode = 0; 
    
    /**
     * The context is cast to Activity; if the cast throws, the exception is swallowed and activity
     * stays null.
     */
    public PostAdapter(Context context) {
        super(context, ChatUtil.getResourceId("layout", "chatpost"));
        try {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            activity = (Activity)context;
        } catch (Exception ex) {
        }
    }

    /**
     * Only the value 1 changes behaviour: onClick then returns before acting. Every other value
     * behaves as the normal feed.
     */
    public void setMode(int n) {
        this.mode = n;
    }
    
    /**
     * Columns read here are 1 nickname, 3 topic, 4 post text, 5 time (turned into relative text by
     * ChatUtil) and 7 thumbnail marker. A missing column throws and the remaining binding is
     * skipped; false is returned only for a null row.
     */
    protected boolean bindView(View view, int position) {
        try {
            JSONArray row = items.get(position);
            if (row == null) {
                return false;
            }
            CircleImageView image = (CircleImageView)view.findViewById(ChatUtil.getResourceId("id", "profile_image"));
            TextView chatpost = (TextView)view.findViewById(ChatUtil.getResourceId("id", "chat_post"));
            TextView nickname = (TextView)view.findViewById(ChatUtil.getResourceId("id", "profile_name"));
            TextView posttime = (TextView) view.findViewById(ChatUtil.getResourceId("id", "post_time"));
            TextView postitle = (TextView) view.findViewById(ChatUtil.getResourceId("id", "post_topic"));
            View imageframe = view.findViewById(ChatUtil.getResourceId("id", "profile_frame"));

            String s_nick = row.getString(1);
            String s_posttime = ChatUtil.getRelativeTime(row.getString(5));
            String s_postitle = row.getString(3);
            String s_chatpost = row.getString(4);
            String hasThumb = row.getString(7);
            
            // The image is requested only when column 7 is exactly "1"; otherwise the view keeps
            // what the layout gives it.
            if ("1".equals(hasThumb)) {
                loadProfileImage(image, position);
            }
            
            nickname.setText(ChatUtil.fromHtml(s_nick));
            posttime.setText(s_posttime);
            postitle.setText(ChatUtil.fromHtml(s_postitle));

            // An empty post body hides the text view instead of leaving a blank line under the
            // topic.
            if (s_chatpost.length() == 0) {
                ChatUtil.hideView(chatpost);
            } else {
                chatpost.setText(ChatUtil.fromHtml(s_chatpost));
            }

            // The tag holds the row position, read back in onClick.
            imageframe.setTag(position);
            // The adapter itself is the listener for both views; onClick tells them apart by view
            // id.
            imageframe.setOnClickListener(this);
            postitle.setTag(position);
            postitle.setOnClickListener(this);

        } catch (Exception ex) {

        }
        return true;
    }

    /**
     * Returns null when items is null, when the column lies outside 0 to 8, or when the row or
     * column is missing. For example, getField(0, 0) on an empty list throws from items.get and
     * yields null.
     */
    protected String getField(int row_position, int column) {
        try {
            if (items == null) {
                return null;
            }
            if (column < 0 || column >= 9) { // post fields are between 0 and 8 only
                return null;
            }
            JSONArray row = items.get(row_position);
            String data = row.getString(column);
            return data;
        } catch (Exception ex) {

        }
        return null;
    }
    
    protected String getFirstId() {
        return getField(0, 0);
    }

    /**
     * With 12 rows this reads row 11, column 0. An empty list gives index -1, which getField turns
     * into null, and a null items list throws here and also gives null; loadMore treats null as
     * nothing to load.
     */
    protected String getLastId() {
        try {
            return getField(items.size() - 1, 0);
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Callers must call notifyDataSetChanged afterwards, as ChatFeed.applyResponse does. Filtering
     * happens before the merge, so both prepend and append paths see only the rows that were kept.
     */
    protected void addItems(JSONArray rows, boolean before) {
        if (rows == null) {
            return;
        }
        try {
            // Filter out rows whose id is flagged in ReadFlags.
            int len = rows.length();
            int x = 0;
            JSONArray row = null;
            ArrayList<JSONArray> newarray = new ArrayList(len);

            // The filter key is column 6, the same column loadProfileImage uses for the thumbnail
            // name and onClick passes as the user id.
            for (x = 0; x < rows.length(); x++) {
                row = rows.getJSONArray(x);
                String postid = row.getString(6);
                if (ReadFlags.isFlagged(postid)) { // if true exclude
                    continue;
                }
                newarray.add(row);
            }

            len = newarray.size();
            ArrayList<JSONArray> tmpitems = items;
            // The first batch becomes the list directly, and the view cache is sized to match it.
            if (items == null) {
                tmpitems = newarray;
                items = newarray;
                rowViews = new View[len];
            } else {
                View [] views = null;

                // Prepending shifts every existing row down by the number added, so cached views,
                // whose tags hold old positions, are dropped and the cache restarts empty.
                // Example: 10 rows plus 3 new gives 13 rows; old row 0 is now row 3 and all 13
                // slots are null.
                if (before) {
                    newarray.addAll(items);
                    tmpitems = newarray;
                    items = tmpitems;
                    len = items.size();
                    rowViews = new View[len];
                } else {
                    tmpitems.addAll(newarray);
                    len = tmpitems.size();
                    views = new View[len];
                    try {
                        for(x = 0; x < rowViews.length; x++) {
                            views[x] = rowViews[x];
                        }
                    } catch (Exception ex) {

                    }
                    rowViews = views;
                }
            }

        } catch (Exception ex) {

        }
        
    }

    /**
     * Clearing items first makes addItems take its first-batch path, so the before flag has no
     * effect and the cache is rebuilt at the new size.
     */
    protected void replaceItems(JSONArray array) {
        try {
            items = null;
            addItems(array, true);
        } catch (Exception ex) {

        }
    }
    
    /**
     * The callback runs on an OkHttp worker thread, and the screen is opened from there. The
     * response body becomes the own uid before compareOwnUid is asked again; results other than 1
     * or 2, an unsuccessful response, or a failed call open nothing.
     */
    protected void verifyAndOpen(final String userId, final String name, final String thumb) {
        try {

            // Endpoint "21" refreshes the own uid used by compareOwnUid before deciding which
            // screen to open.
            String url = ChatApp.apiUrl + "21" + ChatUtil.getMobidQuery();
            Request request = new Request.Builder().url(url).build();
            ChatApp.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        ChatUtil.setOwnUid(body);
                        int type = ChatUtil.compareOwnUid(userId);
                        if (type == 2) {
                            openUserActivity(userId, name, thumb);
                        } else if (type == 1) {
                            openProfileActivity();
                        }
                    }
                    ChatUtil.closeResponse(response);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * This is an exact, case-sensitive match against ChatApp.getNickname(); a null name is never
     * treated as the own user.
     */
    protected boolean isOwnUser(String chatname) {
        if (chatname == null) {
            return false;
        }
        try {
            String nick = ChatApp.getNickname();
            if (chatname.equals(nick)) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }
    
    public void openProfileActivity() {
        try {
            Intent myIntent = new Intent(activity, ProfileActivity.class);
            activity.startActivity(myIntent);
        } catch (Exception ex) {

        }
    }
    
    /**
     * The photo extra receives column 7 of the row, the same value bindView reads as the thumbnail
     * marker.
     */
    protected void openUserActivity(String userId, String chatname, String chatthumb) {
        try {
            Intent myIntent = new Intent(activity, UserActivity.class);
            myIntent.putExtra("uid", userId);
            myIntent.putExtra("nick", chatname);
            myIntent.putExtra("photo", chatthumb);
            activity.startActivity(myIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * Example: a column 6 value of "42" gives thumbUrl + "42.jpg", and loadImage then appends "?"
     * and ChatApp.imageSuffix.
     */
    protected void loadProfileImage(CircleImageView view, int position) {
        try {
            String userId = getField(position, 6);
    
            String source = ChatApp.thumbUrl + userId + ".jpg";
            loadImage(source, view);
        } catch (Exception ex) {

        }
    }

    protected void loadImage(String source, CircleImageView view) {
        try {
            source = source + "?" + ChatApp.imageSuffix;
            // The super call is what places the bitmap into the view; the statements after it do
            // not change the view.
            BitmapImageViewTarget imageTarget = new BitmapImageViewTarget(view) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    super.onResourceReady(bitmap, transition);
                    if (bitmap == null) return;
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                }
            };
            int fallback = R.drawable.female;
            // Glide.with(activity) ties the request to the activity's lifecycle, and the
            // placeholder drawable shows until the bitmap arrives.
            Glide.with(activity).load(source).asBitmap().placeholder(fallback).into(imageTarget);
        } catch (Exception ex) {
        }
    }
    
    /**
     * The extras carry row columns 3, 0 and 2, in that order, as passed from onClick.
     */
    private void broadcastTopic(String topic, String postId, String photo) {
        try {
            Intent intent = new Intent("topicpost");
            intent.putExtra("topictopic", topic);
            intent.putExtra("topiccid", postId);
            intent.putExtra("topictid", photo);
            LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(intent);
        } catch (Exception ex) {

        }
    }
    
    /**
     * One intent is reused for every broadcast because it carries no extras.
     */
    private void broadcastMoreData() {
        try {
            if (moreDataIntent == null) {
                moreDataIntent = new Intent("moredata");
            }
            LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(moreDataIntent);
        } catch (Exception ex) {

        }
    }

    /**
     * Example: with 20 rows, drawing position 19 broadcasts. With 3 rows, or with 300 or more,
     * nothing is sent, so paging stops at 300 rows.
     */
    protected void requestMoreIfEnd(int position) {
        try {
            int size = items.size();

            boolean endOfList = ((position + 1) == size);
            // More rows are requested only while the list holds between
            // 5 and 299 rows.
            if (endOfList && size >= 5 && size < 300) {
                broadcastMoreData();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            if (items != null) {
                count = items.size();
            }
        } catch (Exception ex) {

        }
        return count;
    }

    /**
     * Returning false stops the ListView from treating whole rows as clickable; only the profile
     * frame and topic views react.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
        
    /**
     * The recycled convertView is ignored in favour of the view cached for this position, so
     * bindView runs once per position until the cache is reset.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        try {
            // When the position lies past the cache, a fresh array of position + 10 slots replaces
            // it, and earlier cached views are not copied over, so those rows inflate again when
            // next drawn.
            if (rowViews == null || position >= rowViews.length) {
                rowViews = new View[position + 10];
            }
            row = rowViews[position];
            if (row == null) {
                int resId = ChatUtil.getResourceId("layout", "chatpost");
                row = inflater.inflate(resId, parent, false);
                bindView(row, position);
                rowViews[position] = row;
            }
            convertView = row;
            // This runs on every draw of the last row, not only on first inflation;
            // ChatFeed.loadMore's six-second throttle limits the requests this causes.
            requestMoreIfEnd(position);
        } catch (Exception ex) {

        }
        return convertView;
    }
    
    @Override
    public void onClick(View v) {
        int profileFrameId, topicId, position = -1;
        try {
            // The position is parsed before the mode check. A view without an integer tag throws
            // here and the click does nothing.
            position = Integer.parseInt(v.getTag().toString());
            if (mode == 1) { // preview
                return;
            }
            
            int id = v.getId();
            profileFrameId = ChatUtil.getResourceId("id", "profile_frame");
            topicId = ChatUtil.getResourceId("id", "post_topic");
            if (id == profileFrameId) {
                // Row view tags encode the list position.
                String nickname = getField(position, 1);
                String userId = getField(position, 6);
                String thumb = getField(position, 7);

                // 2 opens the user page, 1 opens the own profile; any
                // other value goes through verifyAndOpen for the own
                // nickname and opens the user page otherwise.
                int type = ChatUtil.compareOwnUid(userId);
                switch (type) {
                    case 2:
                        openUserActivity(userId, nickname, thumb);
                        break;
                    case 1: // open profile activity
                        openProfileActivity();
                        break;
                    default:
                        if (isOwnUser(nickname)) {
                            verifyAndOpen(userId, nickname, thumb);
                        } else {
                            openUserActivity(userId, nickname, thumb);
                        }
                }
            } else if (id == topicId) {
                // Column 3 is the topic text, column 0 the post id and column 2 the value sent as
                // the photo.
                String text = getField(position, 3); // post topic
                String postId = getField(position, 0);
                String photo = getField(position, 2);
                broadcastTopic(text, postId, photo);
            }
        } catch (Exception ex) {
    
        }
    }
}
