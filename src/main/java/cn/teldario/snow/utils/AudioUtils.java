/*
 * Reads the device's music from the media store's external audio table into Music records.
 */
package cn.teldario.snow.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.teldario.snow.config.Music;

import java.util.ArrayList;
import java.util.List;

public class AudioUtils {

	/** Every song in the media store, or an empty list. */
	public static List<Music> getAllSongs(Context context) {
		List<Music> musics = new ArrayList<Music>();
		// Only rows flagged as music are asked for, sorted by title; column indexes 0, 1 and 2
		// follow this projection's title, artist and data order.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				musics.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
			cursor.close();
		}
		return musics;
	}
}
