/*
 * Plays short sound effects through a SoundPool. init builds the pool and preloads two raw
 * resources, and keeps a map from resource id to the pool's sample id so that play can look a
 * resource up later. play returns a stream id, which is the value stopSound expects, and destroy
 * releases the pool. init must run before play or loadSound, because both use the pool and the map
 * that it creates.
 */
package eldorado.mobile.wallet.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;

import java.util.HashMap;

public class SoundController {
    public static String TAG = "SoundController";
    public MainController mainController;
    /**
     * Maps a raw resource id to the sample id returned by SoundPool.load, and is filled only by
     * loadSound.
     */
    public HashMap<Integer, Integer> soundCache;
    public static int SOUND_CHIP = R.raw.test1;
    public static int SOUND_BREAK_EGG = R.raw.sound_congr_s;
    public SoundPool soundPool;
    public MediaPlayer player;
    public MediaPlayer charPlayer;
    AssetFileDescriptor afd = null;
    AssetFileDescriptor afd02 = null;
    public Context context;
    public MainActivity activity;
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnPreparedListener preparedListener02;
    public SoundPool.OnLoadCompleteListener soundListener;
    public String curSound;

    public SoundController(MainController _main) {
        activity = _main.activity;
        context = activity.getApplicationContext();
    }

    public void createSoundPool() {
        soundCache = new HashMap<Integer, Integer>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows ten simultaneous streams; the older constructor below also routes sound to
            // the music stream with quality 1.
            soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
        
        soundListener = new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.i(TAG, "onLoadComplete");
            }
        };
        soundPool.setOnLoadCompleteListener(soundListener);
    }

    public void init() {
        createSoundPool();
        loadSounds();
    }

    public void loadSounds() {
        loadSound(SOUND_CHIP);
        loadSound(SOUND_BREAK_EGG);
    }

    public void loadSound(int soundId) {
        // load is asynchronous, and the listener set in createSoundPool only logs completion, so a
        // play soon after this call may find the sample not yet ready.
        int id = soundPool.load(context, soundId, 1);
        soundCache.put(soundId, id);
    }

    public void stopSound(int rId) {
        Log.i(TAG, "stopSound : " + rId);
        // SoundPool.stop takes a stream id, meaning the value play returned, not a resource id.
        soundPool.stop(rId);
    }

    public int play(int rId) {
        Log.i(TAG, "soundID" + rId);
        // A resource never passed to loadSound is not in the map, so play returns 0, the same
        // value SoundPool uses when a play fails.
        if (soundCache.containsKey(rId)) {
            int sId = soundCache.get(rId);
            // Plays at full volume on both channels, with priority 1, no loop and normal rate.
            int streamId = soundPool.play(sId, 1.0f, 1.0f, 1, 0, 1.0f);
            return streamId;
        }

        return 0;
    }

    public void destroy() {
        releaseSoundPool();
    }

    public void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
        }

        if (soundCache != null) {
            soundCache.clear();
        }
    }
}
