/*
 * Hosts three main pages in a pager switched by a radio group, and owns the link to
 * BluetoothLeService. onCreate finds the views, builds the pages, then binds the service. Once
 * connected, the service is published through MyApplication.bluetoothLeService and may
 * auto-connect the saved device. ToningFragment's broadcast receiver is registered on this
 * activity for GATT updates, so it receives them whichever page is shown. When the network is up,
 * a device report goes out through WebserviceUtils. onDestroy undoes the binding and the
 * registration, then ends the process.
 */
package cn.teldario.snow;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.teldario.snow.adapter.HomeViewpagerAdapter;
import cn.teldario.snow.config.Constant;
import cn.teldario.snow.fragment.ModeFragment;
import cn.teldario.snow.fragment.SettingFragment;
import cn.teldario.snow.fragment.ToningFragment;
import cn.teldario.snow.service.BluetoothLeService;
import cn.teldario.snow.utils.ToastUtils;
import cn.teldario.snow.utils.UtilSharedPreference;
import cn.teldario.snow.view.NoScrollViewPager;

import com.itheima.upload.WebserviceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity {
	private NoScrollViewPager nvpPager;
	private RadioGroup rgHome;
	private RadioButton rbSite;
	private RadioButton rbTiao;
	private RadioButton rbMode;
	private List<Fragment> fragments;
	private ToningFragment toningFragment;
	private static final String TAG = "HomeActivity";

	/**
	 * Maps each tab to its pager index: 0 toning, 1 mode, 2 settings. Leaving for the toning or
	 * settings page clears rainbow and flash, which ends the send loops ColorFragment starts.
	 * Choosing the mode tab leaves them running.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_tiao:
				nvpPager.setCurrentItem(0);
				MyApplication.rainbow = false;
				MyApplication.flash = false;
				break;
			case R.id.rb_mode:
				nvpPager.setCurrentItem(1);
				break;
			case R.id.rb_site:
				nvpPager.setCurrentItem(2);
				MyApplication.rainbow = false;
				MyApplication.flash = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fragments reach the service only through the static field set here. If initialize() fails,
	 * the activity finishes before any auto-connect.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			MyApplication.bluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!MyApplication.bluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
				return;
			}
			// Auto-connect needs the "auto" flag and a stored "device" address. The display name
			// is read from the preference keyed by that address. The dialog is kept in
			// MyApplication so other code can reach it.
			if (UtilSharedPreference.getBooleanValue(HomeActivity.this, "auto")) {
				String device = UtilSharedPreference.getStringValue(HomeActivity.this, "device");
				if(device!=null){
					MyApplication.device_name = UtilSharedPreference.getStringValue(HomeActivity.this, device);
					// 自动连接到上次连接的设备上
					MyApplication.bluetoothLeService.connect(device);
					MyApplication.dialog = ToastUtils.getMyDialog(HomeActivity.this);
					MyApplication.dialog.show();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared so senders that check it for null stop writing.
			MyApplication.bluetoothLeService = null;
		}
	};

	private void assignViews() {
		nvpPager = findViewById(R.id.nvp_pager);
		rgHome = findViewById(R.id.rg_home);
		rbTiao = findViewById(R.id.rb_tiao);
		rbMode = findViewById(R.id.rb_mode);
		rbSite = findViewById(R.id.rb_site);
		// Attached before init() runs, so any change made by init()'s check call goes through this
		// listener.
		rgHome.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: init() builds the pages that the receiver and the
		// pager use, as on a first start.
		super.onCreate(null);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The translucent status and navigation flags only exist from API 19 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		setContentView(R.layout.activity_home);
		assignViews();
		// Must follow assignViews, which sets nvpPager and rgHome, and precede registerReceiver,
		// because toningFragment is created here.
		init();
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE starts the service if needed. The result is only printed; the service
		// itself arrives later in onServiceConnected.
		if (bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE)) {
			System.out.println("---------------");
		} else {
			System.out.println("===============");
		}
		if (toningFragment != null) {
			registerReceiver(toningFragment.broadcastReceiver,
					Constant.makeGattUpdateIntentFilter());
		}
		// 上传DeviceId到平台
		TelephonyManager tm = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
		WebserviceUtils webserviceUtils = new WebserviceUtils(HomeActivity.this);
		// When online, this sends the device ID with model and brand, then calls getCode. When
		// offline, it reads the cached "StringKey" from webserviceUtils.sp and shows the dialog
		// only when that value is exactly "0".
		if (ToastUtils.checkNetwork(HomeActivity.this)) {
			webserviceUtils.setCode(HomeActivity.this, tm.getDeviceId(),
					"APP_CODE_PLACEHOLDER", "android", android.os.Build.MODEL
							+ "/android.os.Build.TYPE"
							+ android.os.Build.BRAND);
			webserviceUtils.getCode(HomeActivity.this, "APP_CODE_PLACEHOLDER");
		}else {
			String string = webserviceUtils.sp.getString("StringKey", null);
			if (!TextUtils.isEmpty(string)) {
				if (string.equals("0")) {
					webserviceUtils.showMyDialog(HomeActivity.this);
				}
			}
		}
	}

	/**
	 * ColorFragment calls this to open MusicFragment. It replaces whatever is in R.id.framelayout
	 * rather than adding to a back stack.
	 */
	public void setFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.framelayout, fragment).commit();
	}

	public void updateView(int message) {
		switch (message) {
		default:
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled after unbinding so this branch cannot unbind the same connection twice.
		if (mServiceConnection != null) {
			unbindService(mServiceConnection);
			mServiceConnection = null;
		}
		if (toningFragment.broadcastReceiver != null) {
			unregisterReceiver(toningFragment.broadcastReceiver);
			toningFragment.broadcastReceiver = null;
		}
		// Killing the process after cleanup means every static field in MyApplication starts from
		// its default on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * List order is the pager index used by the radio listener. An offscreen limit of size − 1 (3
	 * − 1 = 2) keeps all three pages alive, so ToningFragment, whose receiver is registered, is
	 * never torn down by paging.
	 */
	private void init() {
		fragments = new ArrayList<Fragment>();
		toningFragment = new ToningFragment();
		ModeFragment modeFragment = new ModeFragment();
		SettingFragment setFragment = new SettingFragment();
		fragments.add(toningFragment);
		fragments.add(modeFragment);
		fragments.add(setFragment);
		HomeViewpagerAdapter adapter = new HomeViewpagerAdapter(
				getSupportFragmentManager(), fragments);
		nvpPager.setAdapter(adapter);
		rgHome.check(R.id.rb_tiao);
		nvpPager.setOffscreenPageLimit(fragments.size() - 1);
	}
}
