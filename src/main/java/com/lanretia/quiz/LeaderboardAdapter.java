/*
 * Feeds a RecyclerView from a list of string records; row 0 is a header and each later row is a
 * ranked player. Binding reads the current sort mode from the hosting context, which must be a
 * Leaderboard activity. colorRank then paints the sorted column in the theme's ranking color and
 * the other columns in the text color. Both colors are resolved once, in the constructor. Each
 * step swallows its exceptions, so a malformed record leaves its row partly filled instead of
 * failing.
 */
package com.lanretia.quiz;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Each record holds name (0), icon level (1), total (2), points (3), correct (4) and time (5). Record
 * 0 is the header and holds column titles.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {


    /**
     * Held by reference; row i binds entries.get(i).
     */
    private ArrayList<ArrayList<String>>    entries;
    private int                             rankColor;
    private int                             textColor;
    private Context                         context;


    public LeaderboardAdapter(ArrayList<ArrayList<String>> entries, Context context){


        try {

            this.entries       = entries;
            this.context       = context;

            // The context must be an Activity; otherwise the cast throws, the exception is
            // swallowed and both colors stay 0.
            Activity activity  = (Activity) context;

            rankColor      = ThemeHelper.resolveThemeAttribute(activity, R.attr.color_ranking);
            textColor      = ThemeHelper.resolveThemeAttribute(activity, R.attr.color_text);

        } catch (Exception ex) {

        }

    }


    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null if inflation throws.
        LeaderboardViewHolder result = null;

        try {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.leaderboard_list_row,parent,false);

            result = new LeaderboardViewHolder(view);

        } catch (Exception ex) {

        }


        return result;
    }


    // Binds a leaderboard record to its row; row 0 is the header
    @Override

    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {

        try {

           ArrayList<String> record = this.entries.get(position);

            // Requires the context to be a Leaderboard; otherwise the cast throws and the whole
            // row is left unbound.
            int sortMode     = ((Leaderboard) this.context).getSortMode();
            // Player rows add a percent sign to the correct column; the header clears it so its
            // title shows unchanged.
            String   unit    = "%";


            if (position == 0) {

                String header = record.get(0);

                holder.nameText.setText(header);
                holder.positionText.setText("");
                // Resource 0 clears an avatar left behind by a recycled player row.
                holder.avatarView.setImageResource(0);

                unit = "";

            } else {

                int    iLevel = 0;

                String sIcon  = record.get(1);
                String name   = UiUtils.stripHtml(record.get(0));
                // The rank shown is the adapter position, so with the header at 0 the first player
                // shows rank 1.
                String sPos   = String.valueOf(position);

                try {

                    // A non-numeric icon level falls back to level 0.
                    iLevel = Integer.parseInt(sIcon);

                } catch (Exception ex) {


                }

                String icon = Player.getIconName(iLevel);
                int resId   = UiUtils.getResourceId((AppCompatActivity) this.context, "drawable", icon);

                try {

                    // Kept in its own try, so a failed image still lets the name and rank be set.
                    holder.avatarView.setImageResource(resId);

                } catch (Exception ex) {

                }

                holder.nameText.setText(name);
                holder.positionText.setText(sPos);

            }


            // The header needs fields 2 to 5 as column titles too; a record with fewer than six
            // fields throws here, and that row keeps its earlier text.
            String sPoints  = record.get(3);
            String sTotal   = record.get(2);
            String sTime    = record.get(5);
            String sCorrect = record.get(4) + unit;

            holder.pointsText.setText(sPoints);
            holder.totalText.setText(sTotal);
            holder.timeText.setText(sTime);
            holder.correctText.setText(sCorrect);

            this.colorRank(sortMode, holder);

        } catch (Exception ex){

        }

    }

    public void colorRank(int sortMode, LeaderboardViewHolder holder) {

        try {

            // Every column is reset first, because a recycled holder keeps the highlight from its
            // previous row.
            holder.pointsText.setTextColor(this.textColor);
            holder.totalText.setTextColor(this.textColor);
            holder.correctText.setTextColor(this.textColor);
            holder.timeText.setTextColor(this.textColor);

            TextView textView = null;

            // Modes 0 to 3 highlight points, total, correct and time. Any other mode leaves textView
            // null; the exception is swallowed and no column is highlighted.
            switch (sortMode) {

                case 0:           textView = holder.pointsText; break;
                case 1:           textView = holder.totalText; break;
                case 2:           textView = holder.correctText; break;
                case 3:           textView = holder.timeText; break;

            }

            textView.setTextColor(this.rankColor);

        } catch (Exception ex) {

        }

    }


    @Override
    public int getItemCount() {


        int count = 0;

        try {

            // A null list shows no rows.
            if (entries != null)
                count = entries.size();

        } catch (Exception ex) {

        }

        return count;
    }




    /**
     * Caches the row views. The layout ids map to fields as follows: points goes to level, time to
     * wins, correct to score and total to time.
     */
    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {

        public View     rootView;
        protected TextView pointsText, correctText, nameText, totalText, timeText, positionText;
        protected ImageView avatarView;

        public LeaderboardViewHolder(View itemView) {

            super(itemView);

            try {

                this.rootView          = itemView;


                this.positionText  = itemView.findViewById(R.id.position);
                this.pointsText    = itemView.findViewById(R.id.level);
                this.nameText      = itemView.findViewById(R.id.name);
                this.timeText      = itemView.findViewById(R.id.wins);
                this.correctText   = itemView.findViewById(R.id.score);
                this.totalText     = itemView.findViewById(R.id.time);

                this.avatarView    = itemView.findViewById(R.id.avatar);

            } catch (Exception ex){


            }

        }

    }

}
