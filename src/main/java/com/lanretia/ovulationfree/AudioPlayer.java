/*
 * Plays a raw audio resource through a newly created MediaPlayer, registering itself as both
 * completion and error listener so that the player is released once playback ends.
 */
package com.lanretia.ovulationfree;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    MediaPlayer player = null;
    Context context = null;

    public AudioPlayer(Context context)
    {
        try {
            this.context = context;
        } catch (Exception ex) {
            Log.i("Lady:Audio", "constructor ex=" + ex);
        }
    }

    /**
     * Returns true once playback has started, and false if creating or starting the player threw,
     * for example when the resource cannot be opened.
     */
    protected boolean playRaw(int soundID)
    {
        try {
            //create player and play sound
            player = MediaPlayer.create(context, soundID);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.start();
            return true;
        } catch (Exception ex)
        {
            Log.i("Lady:Audio", "playRaw ex=" + ex);
            return false;
        }
    }

    public void onCompletion(MediaPlayer player)
    {
        player.release();
    }

    public boolean onError(MediaPlayer player, int error, int extra)
    {
        // Returning false reports the error as unhandled, so MediaPlayer then calls onCompletion,
        // which releases the player.
        return false;
    }

}
