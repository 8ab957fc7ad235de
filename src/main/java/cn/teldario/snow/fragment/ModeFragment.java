/*
 * Inflates the mode layout and, once the hosting activity is created, has it put a new
 * ColorFragment in place.
 */
package cn.teldario.snow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teldario.snow.HomeActivity;
import cn.teldario.snow.R;

/**
 * The mode tab: a frame in which HomeActivity.setFragment shows ColorFragment, and from there
 * MusicFragment.
 */
public class ModeFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_mode, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cast requires HomeActivity as host; under any other activity it throws
		// ClassCastException.
		super.onActivityCreated(savedInstanceState);
		((HomeActivity) getActivity()).setFragment(new ColorFragment());
	}
}
