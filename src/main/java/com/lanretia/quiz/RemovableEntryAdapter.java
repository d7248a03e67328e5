/*
 * Shows entries as rows with avatar, place, name, score, bonus and formatted time. Tapping a row
 * removes its entry from the shared list and notifies the RecyclerView so the removal is animated.
 * Binding looks up the avatar drawable by name through Player and UiUtils, so the context must be
 * an AppCompatActivity. Exceptions are swallowed at each step, so a malformed entry leaves its row
 * partly bound.
 */
package com.lanretia.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Entry fields are icon level (1), name (2), score (3), bonus (4), time in thousandths (5) and
 * place (6). Tapping a row removes it from the list passed to the constructor, which is changed in
 * place.
 */
public class RemovableEntryAdapter extends RecyclerView.Adapter<RemovableEntryAdapter.RemovableEntryViewHolder> {

    /**
     * The caller's list; removeItem mutates it directly.
     */
    private ArrayList<ArrayList<String>> entries;
    private Context context;


    public RemovableEntryAdapter(ArrayList<ArrayList<String>> entries, Context context) {

        try {

            this.entries  = entries;
            this.context  = context;

        } catch (Exception ex) {



        }

    }


    @Override

    public RemovableEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Stays null if inflation throws.
        RemovableEntryViewHolder result = null;

        try {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view                     = layoutInflater.inflate(R.layout.removable_entry_row,parent,false);

            result = new RemovableEntryViewHolder(view); // here we are passing the inflated view to the ViewHolder class constructor..

        } catch (Exception ex) {

        }

        return result;

    }


    // Binds an entry to its row; tapping the row removes the entry
    @Override

    public void onBindViewHolder(RemovableEntryViewHolder holder, int position) {


        try {

            // Field 0 is not read. An entry needs at least seven fields, or binding stops at the
            // first missing one.
            ArrayList<String> entry = this.entries.get(position);

            int     iLevel = 0;
            String  sIcon  = entry.get(1);
            String  name   = entry.get(2);
            String  sPlace = entry.get(6);
            String  sScore = entry.get(3);
            // The bonus is always shown with a leading plus sign, for example 5 becomes "+5".
            String  sBonus = "+" + entry.get(4);
            String  sTime  = entry.get(5);
                    sTime  = this.formatTime(sTime);

            try {

                iLevel = Integer.parseInt(sIcon);

            } catch (Exception ex) {


            }

            String icon = Player.getIconName(iLevel);
            // Requires the context to be an AppCompatActivity for the drawable lookup.
            int resId = UiUtils.getResourceId((AppCompatActivity) this.context, "drawable", icon);

            try {

                holder.avatarView.setImageResource(resId);

            } catch (Exception ex) {

            }

            holder.nameText.setText(name);
            holder.placeText.setText(sPlace);
            holder.bonusText.setText(sBonus);
            holder.scoreText.setText(sScore);
            holder.timeText.setText(sTime);

            // The listener is set again on each bind. It reads getAdapterPosition at tap time
            // rather than the bound position, so rows shifted by earlier removals still remove
            // their own entry.
            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    RemovableEntryAdapter.this.removeItem(holder.getAdapterPosition());

                }

            });

        } catch (Exception ex){

        }

    }

    /**
     * An invalid position, such as -1 while a row is not attached, makes remove throw; the
     * exception is swallowed and the list is left unchanged.
     */
    public void removeItem(int position) {

        try {

            this.entries.remove(position);
            this.notifyItemRemoved(position);

        } catch (Exception ex) {


        }

    }

    // Formats thousandths as whole.hundredths, e.g. 12345 -> "12.34"
    protected String formatTime(String sTime) {

        // Input that does not parse as an int returns "0".
        String result = "0";

        try {

            int fullTime    = Integer.parseInt(sTime);
            int seconds     = fullTime / 1000;
            int fractalPart = fullTime % 1000;
            // Integer division drops the last digit: 7009 gives 7 seconds and 9 / 10 = 0, so the
            // result is "7.00".
            fractalPart     /= 10;

            // Locale.US keeps ASCII digits; %02d pads single digits, so 5 becomes "05".
            result = String.valueOf(seconds) + "." + String.format(Locale.US, "%02d", fractalPart);

        } catch (Exception ex) {

        }

        return result;
    }


    @Override
    public int getItemCount() {

        int count = 0;

        try {

            if (this.entries != null)
                count = this.entries.size();

        } catch (Exception ex) {

        }

        return count;
    }





    /**
     * Caches the row views so binding does not repeat findViewById.
     */
    public class RemovableEntryViewHolder extends RecyclerView.ViewHolder {

        public View     rootView;
        protected TextView placeText, scoreText, nameText, timeText, bonusText;
        protected ImageView avatarView;

        public RemovableEntryViewHolder(View itemView) {

            super(itemView);

            try {

                this.rootView          = itemView;

                this.placeText     = (TextView)  itemView.findViewById(R.id.position);
                this.scoreText     = (TextView)  itemView.findViewById(R.id.entryScore);
                this.nameText      = (TextView)  itemView.findViewById(R.id.name);
                this.timeText      = (TextView)  itemView.findViewById(R.id.entryTime);
                this.bonusText     = (TextView)  itemView.findViewById(R.id.bonus);
                this.avatarView    = (ImageView) itemView.findViewById(R.id.avatar);

            } catch (Exception ex){


            }

        }


    }

}
