/*
 * A static sound hub. init releases any earlier pool, builds a SoundPool of up to 8 streams on the
 * music stream, then loads six single effects and three arrays of variants. Each play method plays
 * its sample once at full volume, and the single-effect methods first reload their sample if its
 * id is still -1. Background music uses a separate looping MediaPlayer at reduced volume, which
 * stopMusic stops. init must run before any play call; otherwise soundPool is null and the call
 * quietly does nothing.
 */
package com.lanretia.quiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

final class Sounds {

    protected static SoundPool     soundPool;
    protected static MediaPlayer   musicPlayer;
    /**
     * The context from the last init, used for every load including the later reloads.
     */
    protected static Context context;
    /**
     * These are raw resource ids, not the pool sample ids held in the *SoundId fields.
     */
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
    /**
     * Pool sample ids in the same order as monsterSoundResIds; null until loadAllSounds runs.
     */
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
    /**
     * -1 means not loaded; the play methods reload while the value is still -1.
     */
    protected static int startSoundId      = -1;
    protected static int wrongSoundId      = -1;
    protected static int tapSoundId        = -1;
    protected static int correctSoundId    = -1;
    protected static int victorySoundId    = -1;
    protected static int timerSoundId      = -1;




    protected static final void init(Context context) {

        try {

            // Releasing first stops a repeated init from leaving the previous pool holding its
            // samples.
            release();

            Sounds.context = context;
            // At most 8 streams play at once; the last argument is the source quality, 0.
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

            startSoundId   = soundPool.load(Sounds.context, Sounds.startSound, 1);
            tapSoundId     = soundPool.load(Sounds.context, Sounds.tapSound, 1);
            correctSoundId = soundPool.load(Sounds.context, Sounds.correctSound,1);
            timerSoundId   = soundPool.load(Sounds.context, Sounds.timerSound, 1);
            wrongSoundId   = soundPool.load(Sounds.context, Sounds.wrongSound, 1);
            victorySoundId = soundPool.load(Sounds.context, Sounds.victorySound, 1);

            loadAllSounds();

        } catch (Exception ex) {

        }

    }

    protected static final void loadAllSounds() {

        try {

            int length;

            length = Sounds.monsterSoundResIds.length;
            Sounds.monsterSoundIds = new int[length];

            for (int i = 0; i < length; i++) {

                int resId = Sounds.monsterSoundResIds[i];
                // SoundPool.load returns at once and decodes asynchronously, so playing a sample
                // right after loading may produce no sound.
                Sounds.monsterSoundIds[i] = Sounds.soundPool.load(Sounds.context, resId, 1);

            }

            length = Sounds.buttonSoundResIds.length;
            Sounds.buttonSoundIds = new int[length];

            for (int i = 0; i < length; i++) {

                int resId = Sounds.buttonSoundResIds[i];
                Sounds.buttonSoundIds[i] = Sounds.soundPool.load(Sounds.context, resId, 1);

            }

            length = Sounds.answerSoundResIds.length;
            Sounds.answerSoundIds = new int[length];

            for (int i = 0; i < length; i++) {

                int resId = Sounds.answerSoundResIds[i];
                Sounds.answerSoundIds[i] = Sounds.soundPool.load(Sounds.context, resId, 1);

            }

        } catch (Exception ex) {

        }


    }

    protected static void playMusic(Context context) {

        try {

            MediaPlayer mediaPlayer = MediaPlayer.create(context, Sounds.musicTrack);

            // Kept so stopMusic can reach it; a second call replaces the reference.
            Sounds.musicPlayer = mediaPlayer;


            Sounds.setLowVolume(mediaPlayer);

            mediaPlayer.setLooping(true);
            mediaPlayer.start();

            // With looping on, playback does not complete, and this listener does nothing.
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

                timerSoundId   = soundPool.load(Sounds.context, Sounds.timerSound, 1);
            }

            // Play arguments are left and right volume 1, priority 1, loop 0 (play once) and rate
            // 1.
            soundPool.play(timerSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playTap() {

        try {

            if (tapSoundId == -1) {

                tapSoundId     = soundPool.load(Sounds.context, Sounds.tapSound, 1);

            }

            soundPool.play(tapSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playWrong() {

        try {

            if (wrongSoundId == -1) {

                wrongSoundId   = soundPool.load(Sounds.context, Sounds.wrongSound, 1);

            }

            soundPool.play(wrongSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playRandomMonster() {

        try {

            // The index comes from UiUtils.randomInt with the array length as bound; an
            // out-of-range result or a null array throws, and the exception is swallowed.
            int maxIndex = Sounds.monsterSoundIds.length;
            int randomIndex = UiUtils.randomInt(maxIndex);
            int sndIndex = Sounds.monsterSoundIds[randomIndex];

            Sounds.soundPool.play(sndIndex, 1, 1, 1, 0, 1);


        } catch (Exception ex) {

        }

    }

    protected final static void playVictory() {

        try {

            if (victorySoundId == -1) {

                victorySoundId   = soundPool.load(Sounds.context, Sounds.victorySound, 1);

            }

            soundPool.play(victorySoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playStart() {

        try {

            if (startSoundId == -1) {

                startSoundId = soundPool.load(Sounds.context, Sounds.startSound, 1);

            }

            Sounds.soundPool.play(Sounds.startSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    protected final static void playCorrect() {

        try {

            if (correctSoundId == -1) {

                correctSoundId = soundPool.load(Sounds.context, Sounds.correctSound, 1);

            }

            Sounds.soundPool.play(Sounds.correctSoundId, 1, 1, 1, 0, 1f);

        } catch (Exception ex) {

        }

    }

    /**
     * Leaves soundPool null, so every play fails silently until init runs again.
     */
    protected final static void release() {

        try {

            if (Sounds.soundPool != null) {

                Sounds.soundPool.release();

            }

            Sounds.soundPool = null;

        } catch (Exception ex) {

        }

    }

    protected static void setLowVolume(MediaPlayer mediaPlayer) {

        try {

            final double LOW_VOLUME_DECIBEL = 3;
            // log(3) / log(20) is about 0.367, applied to both channels.
            float low = (float) (Math.log(LOW_VOLUME_DECIBEL) / Math.log(20));

            mediaPlayer.setVolume(low, low);

        } catch (Exception ex) {

        }

    }

    protected static void stopMusic() {

        try {

            // The musicPlayer reference is kept after release, so a second call throws on the
            // released player and the exception is swallowed.
            Sounds.musicPlayer.stop();
            Sounds.musicPlayer.release();

        } catch (Exception ex) {

        }


    }

}
