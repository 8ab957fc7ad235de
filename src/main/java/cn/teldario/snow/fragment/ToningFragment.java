/*
 * Drives a lamp-control screen over Bluetooth LE. A radio group flips a two-page pager between RGB
 * and sunshine child fragments, and a power checkbox writes a payload to the shared characteristic
 * SampleGattAttributes.SEND_CHARACT. A search dialog lists scanned devices; picking one stores it
 * in MyApplication.device and posts handler message 0 to connect, and when broadcastReceiver later
 * gets ACTION_GATT_CONNECTED it posts message 1, which saves the address and shows the name. A
 * timer dialog with hour and minute wheels saves on/off times and sends them to the lamp. State is
 * shared through static MyApplication fields (service, device, light_sw, rgb_sw, dialog) and
 * UtilSharedPreference keys.
 */
package cn.teldario.snow.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldario.snow.MyApplication;
import cn.teldario.snow.R;
import cn.teldario.snow.adapter.HomeViewpagerAdapter;
import cn.teldario.snow.config.Constant;
import cn.teldario.snow.service.SampleGattAttributes;
import cn.teldario.snow.utils.ColorsUtils;
import cn.teldario.snow.utils.ToastUtils;
import cn.teldario.snow.utils.UtilSharedPreference;
import cn.teldario.snow.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wheelview.NumericWheelAdapter;
import wheelview.OnWheelScrollListener;
import wheelview.WheelView;

/**
 * Fragment whose views, dialogs and Bluetooth callbacks all run through the listener and handler
 * fields below, so they can reach the same view fields.
 */
public class ToningFragment extends Fragment {

    private ImageView ivTime;
    private RadioGroup rgTop;
    private RadioButton rbRgb;
    private RadioButton rbSunshine;
    private ImageView ivSearch;
    private EditText etName;
    private ImageView ivBlettothState;
    private NoScrollViewPager nvpToning;
    private List<Fragment> list;
    /**
     * Power toggle. Its listener sends an on payload or an empty off payload for whichever of
     * rbRgb and rbSunshine is checked.
     */
    public CheckBox cbOff;
    /**
     * Timer dialog built by showDialog and set to null on cancel or save. The tv_cancel and
     * tv_storage cases dereference it, which holds because those buttons exist only inside this
     * dialog.
     */
    private Dialog dialog;
    private EditText etOpen;
    private EditText etClose;
    private CheckBox cbOpen;
    private CheckBox cbClose;
    /**
     * Backing list for DeviceAdapter. It is cleared before each search, and the item click indexes
     * it by list position, so adapter rows and this list must stay in step.
     */
    private List<BluetoothDevice> devices;
    /**
     * Progress dialog shown by handler message 0 and dismissed by message 1 once the connection is
     * reported.
     */
    private Dialog connectingDialog;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /**
     * Which timer field the wheels write into: -1 none, 1 the open field, 2 the close field.
     * Clicks on et_open and et_close set it, and scrollListener reads it.
     */
    private int focusedField = -1;

    /**
     * Binds the layout views and attaches every listener. onCreateView calls it before anything
     * else touches these fields.
     */
    private void assignViews(View view) {
        ivTime = view.findViewById(R.id.iv_time);
        rgTop = view.findViewById(R.id.rg_top);
        rbRgb = view.findViewById(R.id.rb_rgb);
        rbSunshine = view.findViewById(R.id.rb_sunshine);
        ivSearch = view.findViewById(R.id.iv_search);
        RelativeLayout rlLayout = view.findViewById(R.id.rl_layout);
        etName = view.findViewById(R.id.et_name);
        ivBlettothState = view.findViewById(R.id.iv_blettoth_state);
        ivBlettothState.setOnClickListener(onClickListener);
        nvpToning = view.findViewById(R.id.nvp_toning);
        cbOff = view.findViewById(R.id.cb_off);
        cbOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.v("############", "");
                    // The saved colour int under "off" is the colour to restore, and 0 is treated
                    // as no colour. light and sunshine are stored as ints and widened to float
                    // here.
                    int rgb = UtilSharedPreference.getIntValue(getActivity(), "off");
                    float light = UtilSharedPreference.getIntValue(getActivity(), "light");
                    float sunshine = UtilSharedPreference.getIntValue(getActivity(), "sunshine");
                    // lux is a percentage that scales each channel, e.g. red 200 at lux 50 gives
                    // 200 * 50 / 100 = 100.0.
                    float lux = UtilSharedPreference.getIntValue(getActivity(), "seekarc");
                    if (rbRgb.isChecked()) {
                        if (MyApplication.bluetoothLeService != null &&
                                SampleGattAttributes.SEND_CHARACT != null) {
                            // RGB
                            byte[] c;
                            // With no saved colour, an empty array is written.
                            if (rgb == 0) {
                                c = new byte[]{};
                            } else {
                                // Red and blue stay floats and are each split into two bytes by
                                // ColorsUtils.getByte and getByte2. Green is truncated to an int
                                // and cast to one byte, e.g. green 255 at lux 33 gives 84.15, then
                                // 84.
                                float red = Color.red(rgb) * lux / 100;
                                byte b = ColorsUtils.getByte(red);
                                byte b1 = ColorsUtils.getByte2(red);
                                int green = (int) (Color.green(rgb) * lux / 100);
                                float blue = Color.blue(rgb) * lux / 100;
                                byte b2 = ColorsUtils.getByte(blue);
                                byte b3 = ColorsUtils.getByte2(blue);
                                // Field order in the payload is the blue byte pair, then the red
                                // byte pair, then the single green byte.
                                c = new byte[]{0x02, 0x00, 0x02, b2, b3, b, b1, 0x00, 0x02, (byte) green, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                            }
                            Log.v("###########", "" + ColorsUtils.bytesToHexString(c));
                            // SEND_CHARACT is one shared static object, so its value must be set
                            // right before each write or another caller's value would go out.
                            SampleGattAttributes.SEND_CHARACT.setValue(c);
                            MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                            // rgb_sw is set true only after a write has been issued. If the
                            // service or characteristic is null, nothing is sent and the flag is
                            // left alone.
                            MyApplication.rgb_sw = true;
                        }
                    } else if (rbSunshine.isChecked()) {

                        if (MyApplication.bluetoothLeService != null &&
                                SampleGattAttributes.SEND_CHARACT != null) {
                            byte[] c;
                            // W
                            if (light == 0 && sunshine == 0) {
                                c = new byte[]{};
                            } else {
                                byte b = ColorsUtils.getByte(sunshine);
                                byte b1 = ColorsUtils.getByte2(sunshine);
                                byte b2 = ColorsUtils.getByte(light);
                                byte b3 = ColorsUtils.getByte2(light);
                                c = new byte[]{};
                            }
                            Log.v("###########", "sunshine开灯:" + ColorsUtils.bytesToHexString(c));
                            SampleGattAttributes.SEND_CHARACT.setValue(c);
                            MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                            MyApplication.rgb_sw = true;
                        }
                    }
                } else {
                    // The off path sends an empty payload and clears rgb_sw for the active tab. If
                    // neither radio were checked, nothing would be sent; onCreateView checks
                    // rb_rgb so one always starts checked.
                    if (rbRgb.isChecked()) {
                        if (MyApplication.bluetoothLeService != null &&
                                SampleGattAttributes.SEND_CHARACT != null) {
                            byte[] c = new byte[]{};
                            SampleGattAttributes.SEND_CHARACT.setValue(c);
                            MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                            MyApplication.rgb_sw = false;
                        }
                    } else if (rbSunshine.isChecked()) {
                        if (MyApplication.bluetoothLeService != null &&
                                SampleGattAttributes.SEND_CHARACT != null) {
                            byte[] c = new byte[]{};
                            SampleGattAttributes.SEND_CHARACT.setValue(c);
                            MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                            MyApplication.rgb_sw = false;
                        }
                    }
                }
            }
        });
        rgTop.setOnCheckedChangeListener(onCheckedChangeListener);
        etName.setOnClickListener(onClickListener);
        ivTime.setOnClickListener(onClickListener);
        ivSearch.setOnClickListener(onClickListener);
        // 点击空白处收起键盘
        rlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // etName.isFocusable() works as an editing flag. The et_name click turns it on,
                // and this handler turns it off and hides the keyboard.
                if (etName.isFocusable()) {
                    // 收缩键盘
                    etName.setFocusable(false);
                    etName.setFocusableInTouchMode(false);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etName.getWindowToken(), 0); // 隐藏键盘
                    imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                    // Before any lamp is connected there is no address to save the name under.
                    if (MyApplication.device != null)
                        UtilSharedPreference.saveString(getActivity(), MyApplication.device.getAddress(), etName.getText().toString().trim());
                }
                // Returning true consumes the touch, so the blank layout does nothing else with
                // it.
                return true;
            }
        });
    }

    /**
     * true starts an LE scan and schedules a stop after 10000 ms on handler; false stops at once.
     * It dereferences bluetoothAdapter, which onCreate sets.
     */
    private void scanLeDevice(boolean b) {

        if (b) {
            // The delayed stop is posted before the scan starts, so every started scan has a stop
            // queued even if no device is picked.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, 10000);
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else
            bluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    private Dialog searchDialog;
    private DeviceAdapter deviceAdapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Builds a fresh dialog and adapter on every search. The deviceAdapter field is replaced, so
     * later scan results feed the newest list. The dialog is full width and half the screen
     * height, e.g. 1920 px tall gives 960.
     */
    private void ShowSearchDevices() {
        View view = View.inflate(getActivity(), R.layout.fragment_search, null);
        searchDialog = new Dialog(ToningFragment.this.getActivity(), R.style.transparentFrameWindowStyle);
        ListView listView = view.findViewById(R.id.lv_devices);
        deviceAdapter = new DeviceAdapter();
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        searchDialog.setContentView(view, new ViewGroup.LayoutParams(width, height / 2));
        // 设置窗口的显示位置等参数
        Window window = searchDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);// 设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;// 设置窗口显示的位置
        // Offsets the window 200 px from its gravity position on the vertical axis; x stays 0.
        wl.y = -200;
        searchDialog.onWindowAttributesChanged(wl);
        searchDialog.show();
    }

    /**
     * Gets the system BluetoothAdapter. Without one, the host activity is finished and the method
     * returns; if the adapter exists but is off, the user is asked to enable it with request code
     * 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().
                getSystemService(Context.BLUETOOTH_SERVICE);
        // bluetoothAdapter初始化
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // 请求打开蓝牙
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the pager with the RGB page at index 0 and the sunshine page at index 1. These
        // indexes match onCheckedChangeListener.
        View view = inflater.inflate(R.layout.fragment_toning, container, false);
        assignViews(view);
        list = new ArrayList<>();
        // devices is created here, so the search button works only once the view exists.
        devices = new ArrayList<>();
        RGBFragment rgbFragment = new RGBFragment();
        SunshineFragment sunshineFragment = new SunshineFragment();
        list.add(rgbFragment);
        list.add(sunshineFragment);
        HomeViewpagerAdapter adapter = new HomeViewpagerAdapter(getChildFragmentManager(), list);
        nvpToning.setAdapter(adapter);
        // assignViews has already attached the radio listener, so this check also moves the pager
        // to page 0.
        rgTop.check(R.id.rb_rgb);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * One listener serves both the main screen and the timer dialog views, and dispatches on the
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_time:// 选择时间
                    showDialog();
                    break;
                case R.id.iv_search:// 设备搜索
                    // The list is cleared before the dialog is built, so the new adapter starts
                    // empty.
                    devices.clear();
                    ShowSearchDevices();
                    scanLeDevice(true);
                    break;
                case R.id.et_name:// 设置名称
                    // Puts the name field into editing mode, which the blank-area touch handler
                    // later ends.
                    etName.setFocusable(true);
                    etName.setClickable(true);
                    etName.setFocusableInTouchMode(true);
                    // 将光标移至文字末尾
                    etName.setSelection(etName.getText().toString().length());
                    etName.requestFocus();
                    break;
                case R.id.iv_blettoth_state:// 蓝牙连接
                    // light_sw is set true by broadcastReceiver on connect and false on
                    // disconnect, so the icon toggles between disconnecting and reconnecting.
                    if (MyApplication.light_sw) {
                        MyApplication.bluetoothLeService.disconnect();
                    } else {
                        // Reconnects to the address saved under "device" by handler message 1. If
                        // none is saved, no connect and no dialog happen.
                        String address = UtilSharedPreference.getStringValue(getActivity(), "device");
                        Log.e("########", "address:" + address);
                        if (!TextUtils.isEmpty(address)) {
                            MyApplication.bluetoothLeService.connect(address);
                            // This dialog lives in MyApplication.dialog, and broadcastReceiver
                            // dismisses it when services are discovered.
                            MyApplication.dialog = ToastUtils.getMyDialog(getActivity());
                            MyApplication.dialog.show();
                        }
                    }
                    break;
                case R.id.tv_cancel:// 取消
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case R.id.tv_storage:// 保存
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The clock is read once, so the open and close payloads carry the same
                    // current hour, minute and second.
                    final Calendar calendar = Calendar.getInstance();
                    final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    final int min = calendar.get(Calendar.MINUTE);
                    final int second = calendar.get(Calendar.SECOND);
                    if (cbOpen.isChecked()) {
                        etOpen.setEnabled(true);
                        String open = etOpen.getText().toString().trim();
                        // The pattern checks only shape, one or two digits on each side, e.g.
                        // "7:5" passes and splits into {"7", "5"}. Byte.parseByte accepts any
                        // two-digit value, since the range goes up to 127.
                        if (open.matches("\\d{1,2}:\\d{1,2}")) {
                            UtilSharedPreference.saveString(getActivity(), "open", open);
                            UtilSharedPreference.saveBoolean(getActivity(), "open_state", true);
                            String[] op = open.split(":");
                            // Current hour, minute and second sit at indexes 5–7 and the target
                            // hour and minute at 13–14. The open and close payloads differ only in
                            // the byte at index 8 and in their targets.
                            final byte[] time = new byte[]{0x0B, 0x00, 0x00, 0x00, 0x00, (byte) hour, (byte) min, (byte) second, (byte) 0xA0, 0x00, 0x00, 0x00, 0x00, Byte.parseByte(op[0]), Byte.parseByte(op[1]), 0x00, 0x00, 0x00, 0x00, 0x00};
                            // These ints put the wheels back on this time the next time et_open is
                            // clicked.
                            UtilSharedPreference.saveInt(getActivity(), "hour", Integer.parseInt(op[0]));
                            UtilSharedPreference.saveInt(getActivity(), "min", Integer.parseInt(op[1]));
                            if (MyApplication.bluetoothLeService != null &&
                                    SampleGattAttributes.SEND_CHARACT != null) {
                                SampleGattAttributes.SEND_CHARACT.setValue(time);
                                MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                                MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                                Log.v("#############", "time1:" + ColorsUtils.bytesToHexString(time));
                            }
                        } else {
                            // On a malformed time, nothing is saved or sent and open_state keeps
                            // its previous value.
                            ToastUtils.show(getActivity(), "请设置开灯时间");
                        }
                    } else {
                        // Unchecking clears the field and saves open_state false. The saved "open"
                        // string is left as it was, and showDialog reloads it into the disabled
                        // field.
                        etOpen.setText("");
                        etOpen.setEnabled(false);
                        UtilSharedPreference.saveBoolean(getActivity(), "open_state", false);
                    }
                    if (cbClose.isChecked()) {
                        etClose.setEnabled(true);
                        String close = etClose.getText().toString().trim();
                        if (close.matches("\\d{1,2}:\\d{1,2}")) {
                            UtilSharedPreference.saveString(getActivity(), "close", close);
                            UtilSharedPreference.saveBoolean(getActivity(), "close_state", true);
                            String[] cl = close.split(":");
                            final byte[] time = new byte[]{0x0B, 0x00, 0x00, 0x00, 0x00, (byte) hour, (byte) min, (byte) second, 0x0A, 0x00, 0x00, 0x00, 0x00, Byte.parseByte(cl[0]), Byte.parseByte(cl[1]), 0x00, 0x00, 0x00, 0x00, 0x00};
                            // Saved as hour2 and min2 so the et_close click can restore the
                            // wheels.
                            UtilSharedPreference.saveInt(getActivity(), "hour2", Integer.parseInt(cl[0]));
                            UtilSharedPreference.saveInt(getActivity(), "min2", Integer.parseInt(cl[1]));
                            if (MyApplication.bluetoothLeService != null &&
                                    SampleGattAttributes.SEND_CHARACT != null) {
                                // The close payload is written on a background thread after 100
                                // ms, which spaces it from the open write on the same shared
                                // characteristic.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(100);
                                            SampleGattAttributes.SEND_CHARACT.setValue(time);
                                            MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                                            MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                                            Log.v("#############2", "time2:" + ColorsUtils.bytesToHexString(time));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            // On a malformed close time, nothing is saved or sent for it. The open
                            // branch above has already run on its own.
                            ToastUtils.show(getActivity(), "请设置关灯时间");
                        }
                    } else {
                        etClose.setText("");
                        etClose.setEnabled(false);
                        UtilSharedPreference.saveBoolean(getActivity(), "close_state", false);
                    }
                    break;
                case R.id.et_open:
                    // Selects the open field: highlights it, sets focusedField to 1, and moves the
                    // wheels to the saved hour and min.
                    etOpen.setFocusable(true);
                    etClose.setFocusable(false);
                    etOpen.setBackgroundResource(R.mipmap.display_blue);
                    etClose.setBackgroundResource(R.mipmap.display_gray);
                    focusedField = 1;
                    hourWheel.setCurrentItem(UtilSharedPreference.getIntValue(getActivity(), "hour"));
                    minuteWheel.setCurrentItem(UtilSharedPreference.getIntValue(getActivity(), "min"));
                    break;
                case R.id.et_close:
                    // Same as et_open for the close field, using the hour2 and min2 keys and
                    // focusedField 2.
                    etClose.setFocusable(true);
                    etOpen.setFocusable(false);
                    etClose.setBackgroundResource(R.mipmap.display_blue);
                    etOpen.setBackgroundResource(R.mipmap.display_gray);
                    focusedField = 2;
                    hourWheel.setCurrentItem(UtilSharedPreference.getIntValue(getActivity(), "hour2"));
                    minuteWheel.setCurrentItem(UtilSharedPreference.getIntValue(getActivity(), "min2"));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Main-thread handler. Message 0 follows a device pick, message 1 follows a connect broadcast,
     * and scanLeDevice also posts its delayed stop here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // searchDialog is dereferenced without a null check. Message 0 is sent only
                    // from the list click inside that dialog.
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                        searchDialog = null;
                    }
                    // Connects to the device the item click just stored. Success comes back later
                    // as ACTION_GATT_CONNECTED to broadcastReceiver.
                    MyApplication.bluetoothLeService.connect(MyApplication.device.getAddress());
                    connectingDialog = ToastUtils.getMyDialog(getActivity());
                    connectingDialog.show();
                    break;
                case 1:
                    if (connectingDialog != null && connectingDialog.isShowing()) {
                        connectingDialog.dismiss();
                        connectingDialog = null;
                    }
                    // Saves the address under "device" for the reconnect path on the state icon.
                    // The name shown is the custom one saved under the address, or the advertised
                    // name if none was saved.
                    UtilSharedPreference.saveString(getActivity(), "device", MyApplication.device.getAddress());
                    etName.setText(TextUtils.isEmpty(UtilSharedPreference.getStringValue(getActivity(), MyApplication.device.getAddress())) ? MyApplication.device.getName() : UtilSharedPreference.getStringValue(getActivity(), MyApplication.device.getAddress()));
                    ivBlettothState.setImageResource(R.mipmap.bluetooth);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops the scan before connecting, publishes the pick through the shared
     * MyApplication.device, and hands over to handler message 0.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BluetoothDevice device = devices.get(position);
            if (device == null)
                return;
            scanLeDevice(false);
            MyApplication.device = device;
            handler.sendEmptyMessage(0);
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Radio ids map to pager indexes 0 and 1 as built in onCreateView.
            switch (checkedId) {
                case R.id.rb_rgb:
                    nvpToning.setCurrentItem(0);
                    break;
                case R.id.rb_sunshine:
                    nvpToning.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }
    };

    //蓝牙广播接受，连接ble设备
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // A connect sets light_sw and defers UI work to handler message 1. A disconnect swaps the
        // icon and clears light_sw. Service discovery dismisses the reconnect dialog opened from
        // the state icon.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.ACTION_GATT_CONNECTED.equals(action)) {
                MyApplication.light_sw = true;
                Log.v("######", "");
                handler.sendEmptyMessage(1);//蓝牙连接成功
            } else if (Constant.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.v("######", "");
                ivBlettothState.setImageResource(R.mipmap.bluetooth_o);
                ivBlettothState.setVisibility(View.VISIBLE);
                MyApplication.light_sw = false;
            } else if (Constant.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.v("######", "");
                if (MyApplication.dialog != null && MyApplication.dialog.isShowing()) {
                    MyApplication.dialog.dismiss();
                    MyApplication.dialog = null;
                }
            }
        }
    };

    /**
     * LE scan results may arrive off the main thread, so adapter updates go through runOnUiThread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // The scan can outlast the activity, which is gone after onDetach.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if ("".equals(device.getName())) {
                        deviceAdapter.addBluetoothDevice(device);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * List adapter over the fragment's devices field. Rows show the saved custom name for an
     * address when there is one, otherwise the device name.
     */
    private class DeviceAdapter extends BaseAdapter {

        public void addBluetoothDevice(BluetoothDevice device) {
            // contains uses BluetoothDevice.equals, which compares addresses, so a device that is
            // scanned again is not added twice.
            if (!devices.contains(device)) {
                devices.add(device);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, which matches the item click indexing devices by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.device_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 优先显示保存过的自定义名称
            if (TextUtils.isEmpty(UtilSharedPreference.getStringValue(getActivity(), devices.get(position).getAddress())))
                viewHolder.text.setText(devices.get(position).getName());
            else
                viewHolder.text.setText(UtilSharedPreference.getStringValue(getActivity(), devices.get(position).getAddress()));
            return convertView;
        }

        public class ViewHolder {
            public final TextView text;
            public final View root;

            public ViewHolder(View root) {
                text = root.findViewById(R.id.text);
                this.root = root;
            }
        }
    }
    /**
     * Rebuilds the timer dialog each time, restoring each field's text and enabled state and each
     * checkbox from saved preferences. The height is half the screen plus 100 px, e.g. 1920 gives
     * 1060, and y set to the screen height pushes the window toward the bottom.
     */
    private void showDialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
        etOpen = view.findViewById(R.id.et_open);
        etOpen.setText(UtilSharedPreference.getStringValue(getActivity(), "open"));
        etOpen.setEnabled(UtilSharedPreference.getBooleanValue(getActivity(), "open_state"));
        etClose = view.findViewById(R.id.et_close);
        etClose.setText(UtilSharedPreference.getStringValue(getActivity(), "close"));
        etClose.setEnabled(UtilSharedPreference.getBooleanValue(getActivity(), "close_state"));
        view.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_storage).setOnClickListener(onClickListener);
        cbOpen = view.findViewById(R.id.cb_open);
        cbOpen.setChecked(UtilSharedPreference.getBooleanValue(getActivity(), "open_state"));
        // Toggling a checkbox changes the field at once, but nothing is saved until tv_storage is
        // clicked.
        cbOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etOpen.setEnabled(true);
                } else {
                    etOpen.setText("");
                    etOpen.setEnabled(false);
                }
            }
        });
        cbClose = view.findViewById(R.id.cb_close);
        cbClose.setChecked(UtilSharedPreference.getBooleanValue(getActivity(), "close_state"));
        cbClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etClose.setEnabled(true);
                } else {
                    etClose.setText("");
                    etClose.setEnabled(false);
                }
            }
        });
        etOpen.setOnClickListener(onClickListener);
        etClose.setOnClickListener(onClickListener);
        final LinearLayout layout = view.findViewById(R.id.ll);
        // getDataPick replaces the hourWheel and minuteWheel fields with the new dialog's wheels.
        layout.addView(getDataPick());
        // 设置自定义的view
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 2 + 100));
        // 设置窗口的显示位置等参数
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);// 设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;// 设置窗口显示的位置
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        //触摸屏幕消失窗口
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Builds cyclic wheels for hours 0–23 and minutes 0–59. Both adapters start at 0, so
     * getCurrentItem gives the number itself, and both wheels share scrollListener.
     */
    private View getDataPick() {
        View view = View.inflate(getActivity(), R.layout.wheel_date_picker, null);
        hourWheel = view.findViewById(R.id.year);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, ""));
        hourWheel.setCyclic(true);
        hourWheel.addScrollingListener(scrollListener);

        minuteWheel = view.findViewById(R.id.month);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, ""));
        minuteWheel.setCyclic(true);
        minuteWheel.addScrollingListener(scrollListener);
        return view;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // When scrolling ends, writes a zero-padded time into the focused, enabled field, e.g.
        // hour 7 and minute 5 give "07:05", which passes the save pattern. With focusedField -1,
        // nothing is written.
        public void onScrollingFinished(WheelView wheel) {
            int hour = hourWheel.getCurrentItem();
            int minute = minuteWheel.getCurrentItem();
            if (focusedField == 1) {
                if (etOpen.isEnabled())
                    etOpen.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
            } else if (focusedField == 2) {
                if (etClose.isEnabled())
                    etClose.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
            }
        }
    };
}
