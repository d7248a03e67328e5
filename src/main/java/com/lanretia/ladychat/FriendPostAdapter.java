/*
 * Binds one post row for each JSON array in the inherited items list: name, relative time, topic
 * and HTML text, plus a profile picture and an attached photo when the row's fields ask for them.
 * Glide loads images asynchronously with a placeholder, from addresses built on ChatApp.moreUrl
 * and ChatApp.imageSuffix. The profile frame and the topic carry their row position as a tag and
 * send clicks to this adapter.
 */
package com.lanretia.ladychat;

import de.hdodenhof.circleimageview.CircleImageView;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import org.json.JSONArray;

public class FriendPostAdapter extends PostAdapter {

    public FriendPostAdapter(Context context) {
        super(context);
    }

    /**
     * Appends "?" and ChatApp.imageSuffix to the address and shows the placeholder drawable until
     * Glide delivers the bitmap into the view.
     */
    protected void loadImage(String imageUrl, ImageView imageView) {

        try {

            //load selected image
            int phid = R.drawable.placeholder;
            RequestManager requestManager = Glide.with(activity);

            String imageUrl2 = imageUrl + "?" + ChatApp.imageSuffix;

            BitmapImageViewTarget target = new BitmapImageViewTarget(imageView) {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    super.onResourceReady(resource, glideAnimation);

                    try {

                        if (resource != null) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                        }
                    }
                    catch(Exception ex) {
                    }

                }
            };

            requestManager.load(imageUrl2).asBitmap().placeholder(phid).into(target);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Builds moreUrl + userId + "_" + imageId + ".jpg"; user 42 with image 3 gives moreUrl
     * followed by 42_3.jpg.
     */
    protected void loadPostImage(String userId, ImageView imageView, String imageId) {

        try {

            imageId = "_" + imageId;

            String imageUrl = ChatApp.moreUrl + userId + imageId + ".jpg";

            loadImage(imageUrl, imageView);
        }
        catch(Exception ex) {
        }

    }

    /**
     * Loads post fields
     * @param view listitem view
     * @param position item position in list
     * @return false if bind was not done
     */
    @Override
    protected boolean bindView(View view, int position) {

        try {

            // Each row is a JSON array read by index; a missing index makes getString throw, and
            // the bind then returns false.
            JSONArray obj = items.get(position);

            if(obj == null)
                return false;

            CircleImageView profileImage = (CircleImageView) view.findViewById(ChatUtil.getResourceId("id", "profile_image"));

            TextView chatPost = (TextView) view.findViewById(ChatUtil.getResourceId("id", "chat_post"));
            TextView username = (TextView) view.findViewById(ChatUtil.getResourceId("id", "profile_name"));
            TextView time = (TextView) view.findViewById(ChatUtil.getResourceId("id", "post_time"));
            TextView topic = (TextView) view.findViewById(ChatUtil.getResourceId("id", "post_topic"));
            View profileFrame = view.findViewById(ChatUtil.getResourceId("id", "profile_frame"));

            // Fields used: 1 is shown as the name, 3 the topic, 4 the text, 5 the time, 6 the
            // photo owner's id, 7 the profile flag and 8 the photo id, which is empty when there
            // is no photo.
            String uid = obj.getString(1);
            String date = ChatUtil.getRelativeTime(obj.getString(5));
            String topicString = obj.getString(3);
            String postString = obj.getString(4);
            String profileFlag = obj.getString(7);
            String imgFlag = obj.getString(8);

            //load image if available as profile image
            if ("1".equals(profileFlag)) {
                // Only the exact string "1" loads the profile image; any other value leaves the
                // view as inflated.
                loadProfileImage(profileImage, position);
            }

            //show photo
            if (imgFlag != null && imgFlag.length() > 0) {
                int iphoto = ChatUtil.getResourceId("id", "chat_post_image");
                ImageView chatPostImage = (ImageView) view.findViewById(iphoto);
                loadPostImage(obj.getString(6), chatPostImage, imgFlag);
            }

            username.setText(ChatUtil.fromHtml(uid));
            time.setText(date);
            topic.setText(ChatUtil.fromHtml(topicString));

            //show/hide message
            if (postString.length() == 0) {
                // Empty text hides the post view instead of leaving a blank area.
                ChatUtil.hideView(chatPost);
            }
            else {
                chatPost.setText(ChatUtil.fromHtml(postString));
            }

            // The position tag lets the click handler, this adapter, tell which row was tapped.
            profileFrame.setTag(position);
            profileFrame.setOnClickListener(this);

            //set topic as clickable
            topic.setTag(position);
            topic.setOnClickListener(this);
        }
        catch(Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public int getCount() {
        try {
            // A null list counts as zero rows.
            return items != null ? items.size() : 0;
        }
        catch (Exception ex) {
        }
        return 0;
    }

}
