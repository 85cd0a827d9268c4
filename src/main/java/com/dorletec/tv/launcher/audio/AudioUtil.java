/*
 * Loads four sound clips into one SoundPool inside a lazily created singleton, keyed by string
 * constants, so callers can play a clip by key or play the currently selected one. setType picks
 * the selected clip by index, and play() with no argument uses that choice. Playback volume
 * follows the system stream volume as a fraction of its maximum.
 */
package com.dorletec.tv.launcher.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorletec.tv.launcher.R;

import java.util.HashMap;

public class AudioUtil {
	private static AudioUtil instance;
	private SoundPool soundPool;
	private AudioManager mAudioManager;

	public static final String KEY_WATER = "keyWater";
	public static final String KEY_WATER2 = "keyWater2";
	public static final String KEY_BIRD = "keyBird";
	public static final String KEY_KNIFE = "keyknife";
	private String type;

	// SoundPool维护着一个播放声音的队列,maxStream参数就是队列的长度
	private HashMap<String, Integer> mSoundPoolMap;
	private Context context;

	/**
	 * 单例模式：构造函数私有化，getInstance获得实例
	 *
	 * @param context
	 */

	private AudioUtil(Context context) {
		this.type = KEY_WATER;
		this.context = context;
		// 通过Context获取系统服务方法，获得一个音频服务的对象
		mAudioManager = (AudioManager) context
				.getSystemService(context.AUDIO_SERVICE);

		mSoundPoolMap = new HashMap<String, Integer>();

		// At most two clips sound at once, on the system stream; the last argument is the
		// sample-rate conversion quality.
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);

		int musicWater = soundPool.load(context, R.raw.water, 1);
		int musicBird = soundPool.load(context, R.raw.bind, 1);
		int musicKnife = soundPool.load(context, R.raw.knife, 1);
		int musicWater2 = soundPool.load(context, R.raw.water2, 1);
		mSoundPoolMap.put(KEY_WATER, musicWater);
		mSoundPoolMap.put(KEY_BIRD, musicBird);
		mSoundPoolMap.put(KEY_KNIFE, musicKnife);
		mSoundPoolMap.put(KEY_WATER2, musicWater2);

	}

	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static AudioUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AudioUtil(context);
		}

		return instance;
	}

	/**
	 * Indexes 0 to 3 select water, bird, knife and water2; any other value keeps the previous
	 * choice, which starts as water.
	 */
	public void setType(int type) {
		switch (type) {
		case 0:
			this.type = KEY_WATER;
			break;
		case 1:
			this.type = KEY_BIRD;
			break;
		case 2:
			this.type = KEY_KNIFE;
			break;
		case 3:
			this.type = KEY_WATER2;
			break;
		default:
			break;
		}
	}

	/**
	 * 通过AudioManager获取当前的音量。实现的僵尸设置播放声音跟随系统音量变化而变化的功能。
	 *
	 * @return
	 */
	private float getStreamVolume() {
		// 返回当前AudioManager对象的音量值
		float volumnCurrent = mAudioManager
				.getStreamVolume(mAudioManager.STREAM_SYSTEM);
		float audioMaxVolumn = mAudioManager
				.getStreamMaxVolume(mAudioManager.STREAM_SYSTEM);
		// Example: current volume 5 of a maximum 15 gives 0.33, used for both the left and right
		// channels.
		return volumnCurrent / audioMaxVolumn;
	}

	public void play(String key) {

		// A key that is not in the map gives null here, and unboxing it to the int sound id
		// throws.
		soundPool.play(mSoundPoolMap.get(key), getStreamVolume(),
				getStreamVolume(), 0, 0, 1);

	}

	public void play() {
		soundPool.play(mSoundPoolMap.get(type), getStreamVolume(),
				getStreamVolume(), 0, 0, 1);

	}

}
