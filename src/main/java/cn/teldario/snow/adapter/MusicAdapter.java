/*
 * Feeds a list of Music to a list view. An empty list shows a single placeholder row; otherwise
 * there is one row per song showing title and singer. Song rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package cn.teldario.snow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldario.snow.R;
import cn.teldario.snow.config.Music;

import java.util.List;

public class MusicAdapter extends BaseAdapter {

	private Context context;
	private List<Music> musics;

	public MusicAdapter(Context context, List<Music> musics) {
		this.context = context;
		this.musics = musics;
	}

	@Override
	public int getCount() {
		// Reports one row when the list is empty so the placeholder can appear: 0 songs gives 1,
		// and 3 songs give 3.
		return musics.size() == 0 ? 1 : musics.size();
	}

	@Override
	public Object getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (musics.size() == 0) {
			view = View.inflate(context, R.layout.nomusic, null);
		} else {
			ViewHolder viewHolder;
			// A recycled placeholder view has no ViewHolder tag, so a song row is inflated then.
			if (convertView == null || convertView.getTag() == null) {
				view = View.inflate(context, R.layout.music_item, null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.tvmusicname.setText(musics.get(position).getTitle());
			viewHolder.tvmusicauth.setText(musics.get(position).getSinger());
		}
		return view;
	}

	/**
	 * Holds a song row's two text views so recycled rows skip the view lookups.
	 */
	public class ViewHolder {
		public final TextView tvmusicname;
		public final TextView tvmusicauth;
		public final View root;

		public ViewHolder(View root) {
			tvmusicname = root.findViewById(R.id.tv_music_name);
			tvmusicauth = root.findViewById(R.id.tv_music_auth);
			this.root = root;
		}
	}
}
