/*
 * Exercises the music screen reached from the mode tab: the song list from a media store provider,
 * play, pause, next and previous with their end-of-list toasts, the elapsed time label, and the
 * packet sent from the visualizer's FFT. The second test covers an empty store and MusicAdapter's
 * row recycling.
 */
package cn.teldario.snow;

import static cn.teldario.snow.Host.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.teldario.snow.adapter.MusicAdapter;
import cn.teldario.snow.config.Music;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	/** The phone's media store, holding two songs. */
	public static class Songs extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows follow the requested projection, so the three values must match the order
			// AudioUtils asks for: title, artist, data.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[]{"One", "A", "/music/one.mp3"});
			cursor.addRow(new Object[]{"Two", "B", "/music/two.mp3"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static ListView openMusic(Host h) {
		h.view(R.id.rb_mode).performClick();
		h.view(R.id.music_linearLayout).performClick();
		h.idle();
		return h.view(R.id.list_view);
	}

	private static int icon(Host h) {
		return shadowOf(((ImageView) h.view(R.id.cb_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void songsPlayAndTheirSoundBecomesColourPackets() throws Exception {
		// Registered under the media store's authority so the app's audio query reaches Songs.
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		for (String song : new String[]{"/music/one.mp3", "/music/two.mp3"}) {
			// Each song gets 60 seconds of media info so ShadowMediaPlayer can prepare and play
			// it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		Host h = new Host();
		h.start();
		h.connect();
		ListView list = openMusic(h);
		assertEquals(2, list.getCount());
		// Before any song is chosen, previous at the first position only shows its toast, and play
		// leaves the icon at start_normal.
		h.view(R.id.iv_previous).performClick();
		assertEquals("已到第一个", ShadowToast.getTextOfLatestToast());
		h.view(R.id.cb_play).performClick();
		assertEquals(R.drawable.start_normal, icon(h));

		list.performItemClick(null, 0, 0);
		h.idle();
		assertEquals(R.drawable.start_pressed, icon(h));
		// Three seconds of looper time advance playback, and the label must read 00:03 in mm:ss.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		h.await(() -> "00:03".equals(((TextView) h.view(R.id.tv_time)).getText().toString()));

		// The music screen is the fragment in the mode frame; its private visualizer field is read
		// by reflection to reach the shadow.
		Fragment music = h.activity.getSupportFragmentManager().findFragmentById(R.id.framelayout);
		Field field = music.getClass().getDeclaredField("visualizer");
		field.setAccessible(true);
		ShadowVisualizer visualizer = Shadow.extract((Visualizer) field.get(music));
		// The source puts 64 into the FFT bytes at indexes 0 and 2, and one capture then sends one
		// packet.
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				fft[0] = 64;
				fft[2] = 64;
				return Visualizer.SUCCESS;
			}
		});
		visualizer.triggerDataCapture();
		// r = 1 and w = 1 from the spectrum's first two bands.
		assertArrayEquals(packet(3, 0, 2, 0, 2, 0, 8, 0, 8, 0), h.last());

		// Pause, then next starts the second song even from paused, and next again at the end only
		// shows its toast.
		h.view(R.id.cb_play).performClick();
		assertEquals(R.drawable.start_normal, icon(h));
		h.view(R.id.iv_next).performClick();
		assertEquals(R.drawable.start_pressed, icon(h));
		h.view(R.id.iv_next).performClick();
		assertEquals("已到最后一个", ShadowToast.getTextOfLatestToast());

		// Back takes the music screen out of the mode frame, and the view holding mode01 returns.
		h.view(R.id.iv_back).performClick();
		h.idle();
		assertNull(h.view(R.id.list_view));
		assertNotNull(h.view(R.id.mode01));
	}

	@Test
	public void emptyMediaStoreShowsTheNoMusicRow() throws Exception {
		Host h = new Host();
		h.start();
		ListView list = openMusic(h);
		// An empty store gives one placeholder row, and tapping it plays nothing.
		assertEquals(1, list.getCount());
		assertEquals("No music", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(R.drawable.start_normal, icon(h));
		h.view(R.id.iv_next).performClick();
		assertEquals("已到最后一个", ShadowToast.getTextOfLatestToast());

		// A song added later gets a song row, not the recycled placeholder.
		List<Music> songs = new ArrayList<Music>();
		MusicAdapter adapter = new MusicAdapter(h.activity, songs);
		// Built while the list is empty, then passed back as convertView once songs holds one
		// entry.
		View row = adapter.getView(0, null, list);
		songs.add(new Music("One", "A", "/music/one.mp3"));
		row = adapter.getView(0, row, list);
		assertEquals("One", ((TextView) row.findViewById(R.id.tv_music_name)).getText().toString());
	}
}
