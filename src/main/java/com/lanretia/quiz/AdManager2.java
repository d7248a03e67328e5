package com.lanretia.quiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Static sound holder. A SoundPool plays short effects loaded by init, and a MediaPlayer plays the
 * looping music. A sound id of -1 means not loaded.
 */
final class AdManager2 {

    protected static SoundPool     soundPool;
    protected static MediaPlayer   musicPlayer;
    protected static Context context;
    protected final static int     startSound      = R.raw.start;
    protected final static int     wrongSound      = R.raw.wrong;
    protected final static int     correctSound    = R.raw.correct;
    protected final static int     tapSound        = R.raw.tap;
    protected final static int     victorySound    = R.raw.victory;
    protected final static int     timerSound      = R.raw.timer;
    protected final static int     musicTrack      = R.raw.track;
    protected final static int[]   monsterSoundResIds = {
            R.raw.monster01,
            R.raw.monster02,
            R.raw.monster03,
            R.raw.monster04,
            R.raw.monster05,
            R.raw.monster06
    };
    protected static int[]              monsterSoundIds;
    protected final static int[]   buttonSoundResIds = {
            R.raw.hit01,
            R.raw.hit02
    };
    protected static int[]              buttonSoundIds;
    protected final static int[]   answerSoundResIds = {
            R.raw.answer01,
            R.raw.answer02
    };
    protected static int[]              answerSoundIds;
    protected static int startSoundId      = -1;
    protected static int wrongSoundId      = -1;
    protected static int tapSoundId        = -1;
    protected static int correctSoundId    = -1;
    protected static int victorySoundId    = -1;
    protected static int timerSoundId      = -1;




    protected static final void init(Context context) {

        try {

            // Releasing first lets a repeated init free the previous pool and its loaded samples.
            release();

            AdManager2.context = context;
            // Allows up to 8 simultaneous streams on the music stream.
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

            // SoundPool loads asynchronously. Playing an id before its load completes gives no
            // sound.
            startSoundId   = soundPool.load(AdManager2.context, AdManager2.startSound, 1);
            tapSoundId     = soundPool.load(AdManager2.context, AdManager2.tapSound, 1);
            correctSoundId = soundPool.load(AdManager2.context, AdManager2.correctSound,1);
            timerSoundId   = soundPool.load(AdManager2.context, AdManager2.timerSound, 1);
            wrongSoundId   = soundPool.load(AdManager2.context, AdManager2.wrongSound, 1);
            victorySoundId = soundPool.load(AdManager2.context, AdManager2.victorySound, 1);

            loadAllSounds();

        } catch (Exception ex) {

        }

    }

    /**
     * Fills each id array in the same order as its resource array, so index i plays resource i.
     * Needs soundPool and context set by init.
     */
    protected static final void loadAllSounds() {

        try {

            int length;

            length = AdManager2.monsterSoundResIds.length;
            AdManager2.monsterSoundIds = new int[length];

            for (int i = 0; i < length; i++) {

                int resId = AdManager2.monsterSoundResIds[i];
                AdManager2.monsterSoundIds[i] = AdManager2.soundPool.load(AdManager2.context, resId, 1);

            }

            length = AdManager2.buttonSoundResIds.length;
            AdManager2.buttonSoundIds = new int[length];

            for (int i = 0; i < length; i++) {

                int resId = AdManager2.buttonSoundResIds[i];
                AdManager2.buttonSoundIds[i] = AdManager2.soundPool.load(AdManager2.context, resId, 1);

            }

            length = AdManager2.answerSoundResIds.length;
            AdManager2.answerSoundIds = new int[length];

            for (int i = 0; i < length; i++) {

                int resId = AdManager2.answerSoundResIds[i];
                AdManager2.answerSoundIds[i] = AdManager2.soundPool.load(AdManager2.context, resId, 1);

            }

        } catch (Exception ex) {

        }


    }

    protected static void playMusic(Context context) {

        try {

            // MediaPlayer.create returns null on failure. The resulting exception below is
            // swallowed, so no music plays.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, AdManager2.musicTrack);

            AdManager2.musicPlayer = mediaPlayer;


            AdManager2.setLowVolume(mediaPlayer);

            // Because the player loops, the completion listener does not fire.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }


            });

        } catch (Exception ex) {

        }

    }

    protected final static void playTimer() {

        try {

            // safety net if timer was not initialized correctly
            if (timerSoundId == -1) {

                timerSoundId   = soundPool.load(AdManager2.context, AdManager2.timerSound, 1);
            }

            // Arguments: full left and right volume, priority 1, no repeat (loop 0), normal rate.
            soundPool.play(timerSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playTap() {

        try {

            if (tapSoundId == -1) {

                tapSoundId     = soundPool.load(AdManager2.context, AdManager2.tapSound, 1);

            }

            soundPool.play(tapSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playWrong() {

        try {

            if (wrongSoundId == -1) {

                wrongSoundId   = soundPool.load(AdManager2.context, AdManager2.wrongSound, 1);

            }

            soundPool.play(wrongSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playRandomMonster() {

        try {

            // If init has not run, monsterSoundIds is null and the exception is swallowed, so
            // nothing plays.
            int maxIndex = AdManager2.monsterSoundIds.length;
            int randomIndex = UiUtils.randomInt(maxIndex);
            int sndIndex = AdManager2.monsterSoundIds[randomIndex];

            AdManager2.soundPool.play(sndIndex, (float) 1, (float) 1, 1, 0, 1);


        } catch (Exception ex) {

        }

    }

    protected final static void playVictory() {

        try {

            if (victorySoundId == -1) {

                victorySoundId   = soundPool.load(AdManager2.context, AdManager2.victorySound, 1);

            }

            soundPool.play(victorySoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playStart() {

        try {

            if (startSoundId == -1) {

                startSoundId = soundPool.load(AdManager2.context, AdManager2.startSound, 1);

            }

            AdManager2.soundPool.play(AdManager2.startSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playCorrect() {

        try {

            if (correctSoundId == -1) {

                correctSoundId = soundPool.load(AdManager2.context, AdManager2.correctSound, 1);

            }

            AdManager2.soundPool.play(AdManager2.correctSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    /**
     * Frees only the effect pool; the music player is handled by stopMusic. Play calls do nothing
     * until init runs again.
     */
    protected final static void release() {

        try {

            if (AdManager2.soundPool != null) {

                AdManager2.soundPool.release();

            }

            AdManager2.soundPool = null;

        } catch (Exception ex) {

        }

    }

    protected static void setLowVolume(MediaPlayer mediaPlayer) {

        try {

            final double LOW_VOLUME_DECIBEL = 3;
            // log(3)/log(20) is about 0.367, so both channels play at roughly 37% of full volume.
            float low = (float) (Math.log(LOW_VOLUME_DECIBEL) / Math.log(20));

            mediaPlayer.setVolume(low, low);

        } catch (Exception ex) {

        }

    }

    /**
     * A stopped and released player cannot be restarted; playMusic creates a new one.
     */
    protected static void stopMusic() {

        try {

            AdManager2.musicPlayer.stop();
            AdManager2.musicPlayer.release();

        } catch (Exception ex) {

        }


    }

}
