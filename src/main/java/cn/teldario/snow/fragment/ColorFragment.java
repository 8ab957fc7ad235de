/*
 * Shows a panel of lighting modes. Each mode writes a 20-byte frame to
 * SampleGattAttributes.SEND_CHARACT through the shared service, but only when the service, the
 * characteristic and rgb_sw are all set. Modes 2 to 6 send one fixed frame each. Mode 1 starts a
 * thread that cycles frames 0 to 6 once a second, and mode 7 starts one that repeats frame 7 every
 * 1.5 s. Both threads post to a Handler so the writes happen on the thread that created the
 * fragment. The loops run while MyApplication.rainbow or flash is true; other modes, a tab change
 * or onDestroyView clear them.
 */
package cn.teldario.snow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.teldario.snow.HomeActivity;
import cn.teldario.snow.MyApplication;
import cn.teldario.snow.R;
import cn.teldario.snow.service.SampleGattAttributes;
import cn.teldario.snow.utils.ColorsUtils;

public class ColorFragment extends Fragment {
	private LinearLayout musicLinearLayout;
	private LinearLayout mode01;
	private LinearLayout mode02;
	private LinearLayout mode03;
	private LinearLayout mode04;
	private LinearLayout mode05;
	private LinearLayout mode06;
	private LinearLayout mode07;
	private HomeActivity activity;
	/**
	 * Index of the next rainbow frame, from 0 to 6. The handler advances it for frames 0 to 5 and
	 * resets it to 0 after frame 6.
	 */
	private int count = 0;

	private void assignViews(View v) {
		musicLinearLayout = v.findViewById(R.id.music_linearLayout);
		mode01 = v.findViewById(R.id.mode01);
		mode02 = v.findViewById(R.id.mode02);
		mode03 = v.findViewById(R.id.mode03);
		mode04 = v.findViewById(R.id.mode04);
		mode05 = v.findViewById(R.id.mode05);
		mode06 = v.findViewById(R.id.mode06);
		mode07 = v.findViewById(R.id.mode07);
		
		musicLinearLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Only works while hosted by HomeActivity, the type cast in onCreateView.
				activity.setFragment(new MusicFragment());
			}
		});
		
		mode01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click while the loop runs starts no second thread.
				if (MyApplication.rainbow) return;
				MyApplication.rainbow = true;
				MyApplication.flash = false;
				// Each second the thread posts the current count and the handler advances it, so
				// the frames run 0, 1, … 6, 0. The loop ends at its next check after rainbow is
				// cleared, up to one second later.
				new Thread(new Runnable() {
					public void run() {
						while (MyApplication.rainbow) {
							try {
								handler.sendEmptyMessage(count);
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								// An interrupt is only printed; the loop keeps running while the
								// flag stays true.
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		});
		mode07.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.flash) return;
				MyApplication.flash = true;
				MyApplication.rainbow = false;
				// Sends frame 7 every 1.5 s until flash is cleared by another mode, by a tab
				// change or by onDestroyView.
				new Thread(new Runnable() {
					public void run() {
						while (MyApplication.flash) {
							try {
								handler.sendEmptyMessage(7);
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		});
		
		mode02.setOnClickListener(onClickListener);
		mode03.setOnClickListener(onClickListener);
		mode04.setOnClickListener(onClickListener);
		mode05.setOnClickListener(onClickListener);
		mode06.setOnClickListener(onClickListener);
	}

	/**
	 * Shared by mode02 to mode06. Clearing both flags first stops any running loop before the
	 * fixed frame is sent. value is set for every id this listener is attached to.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			byte[] value = null;
			switch (v.getId()) {
			case R.id.mode02:
				MyApplication.rainbow = false;
				MyApplication.flash = false;
				value = new byte[] { 3, 0, 2, 0, 2, 0, 2, 4, 20, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0 };
				break;
			case R.id.mode03:
				MyApplication.rainbow = false;
				MyApplication.flash = false;
				value = new byte[] { 3, 0, 2, 0, 2, 8, 40, 0, 2, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0 };
				break;
			case R.id.mode04:
				MyApplication.rainbow = false;
				MyApplication.flash = false;
				value = new byte[] { 3, 0, 2, 4, 20, 0, 2, 0, 2, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0 };
				break;
			case R.id.mode05:
				MyApplication.rainbow = false;
				MyApplication.flash = false;
				value = new byte[] { 3, 0, 104, 0, 2, 0, 2, 0, 2, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0 };
				break;
			case R.id.mode06:
				MyApplication.rainbow = false;
				MyApplication.flash = false;
				value = new byte[] { 3, 0, 2, 0, 2, 0, 2, 0, 2, -1, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0 };
				break;
			}
			// If any of these is missing, the frame is dropped without notice.
			if (MyApplication.bluetoothLeService != null
					&& SampleGattAttributes.SEND_CHARACT != null
					&& MyApplication.rgb_sw) {
				SampleGattAttributes.SEND_CHARACT.setValue(value);
				MyApplication.bluetoothLeService
				.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] value = null;
			// msg.what picks the frame. Values 0 to 5 advance count; 6 builds two bytes from
			// 139.0f with ColorsUtils and resets count to 0; 7 is the flash frame and leaves count
			// unchanged.
			switch (msg.what) {
			case 0:
				value = new byte[] { 3, 0, 2, 0, 2, 8, 40, 0, 2, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0 };
				count++;
				break;
			case 1:
				value = new byte[] { 3, 0, 2, 0, 2, 8, 40, 0, 2, 127, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0 };
				count++;
				break;
			case 2:
				value = new byte[] { 3, 0, 2, 0, 2, 8, 40, 0, 2, -1, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0 };
				count++;
				break;
			case 3:
				value = new byte[] { 3, 0, 2, 0, 2, 0, 2, 0, 2, -1, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0 };
				count++;
				break;
			case 4:
				value = new byte[] { 3, 0, 2, 8, 40, 0, 2, 0, 2, -1, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0 };
				count++;
				break;
			case 5:
				value = new byte[] { 3, 0, 2, 8, 40, 0, 2, 0, 2, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0 };
				count++;
				break;
			case 6:
				float h = 139.0f;
				byte b1 = ColorsUtils.getByte(h);
				byte b2 = ColorsUtils.getByte2(h);
				value = new byte[] { 3, 0, 2, 8, 40, b1, b2, 0, 2, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0 };
				count=0;
				break;

			case 7:
				value = new byte[] { -86, -86, -86, -86, -86, -86, -86, -86,
						-86, -86, -86, -86, -86, -86, -86, -86, -86, -86, -86,
						-86 };
				break;
			}
			if (MyApplication.bluetoothLeService != null
					&& SampleGattAttributes.SEND_CHARACT != null
					&& MyApplication.rgb_sw) {
				SampleGattAttributes.SEND_CHARACT.setValue(value);
				MyApplication.bluetoothLeService
				.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_color, container, false);
		// Throws ClassCastException if the host is not HomeActivity.
		activity = (HomeActivity) getActivity();
		assignViews(view);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends both send loops so no thread keeps writing frames after the panel's view is gone.
		MyApplication.rainbow = false;
		MyApplication.flash = false;
	}
}
