/*
 * Shows a menu dialog with no title over a dark translucent background, offering three entries:
 * search, messages and online. Tapping an entry broadcasts a local Intent with action "more",
 * whose "morecode" extra is "0", "1" or "2" in that order, and then dismisses the dialog. Any
 * receiver registered for "more" acts on the choice.
 */
package com.lanretia.ladychat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MoreMenuDialog {
	
	protected Dialog dialog = null;
	
	public MoreMenuDialog(Activity activity, int count) {
		try {
			showMenu(activity, count);
		}
        catch(Exception e) {
    		
    	}
	}
	
	protected void showMenu(Activity activity, int count) {
		try {
			dialog = new Dialog(activity);
			// Must come before setContentView, because Android accepts window features only before
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int id = ChatUtil.getResourceId("color", "color_dark_translucent");
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(dialog.getContext().getColor(id)));
			id = ChatUtil.getResourceId("layout", "more");
			dialog.setContentView(id);
			id = ChatUtil.getResourceId("id", "tv_search");
			TextView searchView = (TextView) dialog.findViewById(id);
			id = ChatUtil.getResourceId("id", "tv_messages");
			TextView messagesView = (TextView) dialog.findViewById(id);
			id = ChatUtil.getResourceId("id", "tv_online");
			TextView onlineView = (TextView) dialog.findViewById(id);
			
			// Each label is replaced only when its string resource resolves; otherwise the
			// layout's own text stays.
			String str = ChatUtil.getStringResource("search");
			if(str != null) {
				searchView.setText(str);
			}
			str = ChatUtil.getStringResource("messages");
			if(str != null) {
				// A count of 3 appends " (3)" to the messages label; zero or a negative count adds
				// nothing.
				if(count > 0) {
					str += " (" + count +")";
				}
				messagesView.setText(str);
			}
			str = ChatUtil.getStringResource("online");
			if(str != null) {
				onlineView.setText(str);
			}

			searchView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					dispatchChoice("0");
				}
			});

			messagesView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					dispatchChoice("1");
				}
			});
			onlineView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					dispatchChoice("2");
				}
			});
			dialog.show();
		}
        catch(Exception e) {

		}
	}

	protected void dispatchChoice(String choice) {
		try {
			Intent intent = new Intent("more");
			intent.putExtra("morecode", choice);
			// LocalBroadcastManager delivers only inside this app's process; if the broadcast
			// throws, the dismiss below is skipped and the menu stays open.
			LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(intent);
			dialog.dismiss();
		}
        catch(Exception e) {

        }
	}

}
