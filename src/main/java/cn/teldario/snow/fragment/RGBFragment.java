/*
 * Lets the user pick a colour on a ColorPickView and a brightness on a SeekArc, stores them in
 * shared preferences under "off" and "seekarc", and sends a colour packet over BLE after each
 * change. Each listener saves its value first and then posts message 0, so UpdateRGB reads back
 * the latest saved pair on the handler's thread. The layout is chosen from the estimated screen
 * diagonal. Nothing is sent while MyApplication.rgb_sw is false or while the BLE service or
 * characteristic is missing.
 */
package cn.teldario.snow.fragment;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teldario.snow.HomeActivity;
import cn.teldario.snow.MyApplication;
import cn.teldario.snow.R;
import cn.teldario.snow.service.SampleGattAttributes;
import cn.teldario.snow.utils.ColorsUtils;
import cn.teldario.snow.utils.UtilSharedPreference;
import cn.teldario.snow.view.ColorPickView;

import com.triggertrap.seekarc.SeekArc;

public class RGBFragment extends Fragment {
    private ColorPickView colorPickView;
    private HomeActivity activity;
    private SeekArc seekArc;
    /**
     * Packet bytes that UpdateRGB rewrites on every call.
     */
    private byte red1, red2, blue1, blue2, green;

    private void assignViews(View view) {
        seekArc = view.findViewById(R.id.seekArc);
        seekArc.setArcWidth(30);
        // The saved brightness is restored before the listener is attached, so restoring it does
        // not send a packet.
        seekArc.setProgress(UtilSharedPreference.getIntValue(getActivity(), "seekarc"));
        colorPickView = view.findViewById(R.id.rl_layout);
        seekArc.setOnSeekArcChangeListener(onSeekArcChangeListener);
        colorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChange(int color, float x, float y) {
                // onColorChange saves and sends; onStopColor only saves, because the last change
                // has already been sent.
                UtilSharedPreference.saveInt(getActivity(), "off", color);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onStopColor(int color) {
                UtilSharedPreference.saveInt(getActivity(), "off", color);
            }
        });
    }

    private SeekArc.OnSeekArcChangeListener onSeekArcChangeListener = new SeekArc.OnSeekArcChangeListener() {
        @Override
        public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
            // Sends on every step while dragging; onStopTrackingTouch saves and sends the final
            // value once more.
            UtilSharedPreference.saveInt(getActivity(), "seekarc", progress);
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onStartTrackingTouch(SeekArc seekArc) {

        }

        @Override
        public void onStopTrackingTouch(SeekArc seekArc) {
            int progress = seekArc.getProgress();
            UtilSharedPreference.saveInt(getActivity(), "seekarc", progress);
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Uses the larger layout only above 5 inches; exactly 5.0 gets the normal one.
        if (getPhoneScreen() > 5) {
            view = inflater.inflate(R.layout.fragment_rgb_larger, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_rgb, container, false);
        }
        activity = (HomeActivity) getActivity();
        assignViews(view);
        return view;
    }

    /**
     * 获取手机屏幕尺寸
     *
     * @return 英寸尺寸
     */
    private double getPhoneScreen() {
        Point point = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // getRealSize counts the full panel in physical pixels, system bars included.
        display.getRealSize(point);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixels divided by dpi gives inches per axis, and Pythagoras gives the diagonal. For
        // 1080x1920 at 400 dpi: 2.7² + 4.8² = 30.33, whose square root 5.507 rounds to 5.5.
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return Math.round(screenInches * 10) / 10.0;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UpdateRGB();
                    break;
            }
        }

    };

    /**
     * 发送数据
     */
    private void UpdateRGB() {
        if (MyApplication.rgb_sw){
            // Used as a percentage by the /100 below: a brightness of 50 and a red of 255 pass
            // 127.5 to getByte.
            float brightness = UtilSharedPreference.getIntValue(getActivity(),
                    "seekarc");
            int rgb = UtilSharedPreference.getIntValue(getActivity(), "off");
            float red = Color.red(rgb);
            float blue = Color.blue(rgb);
            // For a nearly pure red (red 255, green and blue at most 20), only red is scaled; blue
            // gets the fixed pair 0x00,0x02 and green 0.
            if (Color.red(rgb) == 255 && Color.blue(rgb) <= 20 && Color.green(rgb) <= 20) {
                red1 = ColorsUtils.getByte(brightness * Color.red(rgb) / 100.0f);
                red2 = ColorsUtils.getByte2(brightness * Color.red(rgb) / 100.0f);
                blue1 = 0x00;
                blue2 = 0x02;
                green = 0x00;
            } else if (Color.blue(rgb) == 255 && Color.red(rgb) <= 20 && Color.green(rgb) <= 20) {
                red1 = 0;
                red2 = 2;
                blue1 = ColorsUtils.getByte(brightness * Color.blue(rgb) / 100.0f);
                blue2 = ColorsUtils.getByte2(brightness * Color.blue(rgb) / 100.0f);
                green = 0x00;
            } else {
                // Green is narrowed straight to one byte, whereas red and blue are each split into
                // two bytes by getByte/getByte2.
                green = (byte) (brightness * Color.green(rgb) / 100.0f);
                red1 = ColorsUtils.getByte(brightness * Color.red(rgb) / 100.0f);
                red2 = ColorsUtils.getByte2(brightness * Color.red(rgb) / 100.0f);
                blue1 = ColorsUtils.getByte(brightness * Color.blue(rgb) / 100.0f);
                blue2 = ColorsUtils.getByte2(brightness * Color.blue(rgb) / 100.0f);
            }
            // R and B are logged as picked, before scaling; green is logged after scaling.
            Log.e("#########", "发送指令：red:" + red + "green:" + (float) green + "blue:" + blue);
            // A 20-byte packet starting with 0x02, 0x00, 0x02, followed by the blue pair, the red
            // pair, a fixed 0x00,0x02, green and zero padding.
            byte[] data = new byte[]{0x02, 0x00,0x02, blue1, blue2, red1, red2, 0x00,0x02,
                    green, 0x00, 0x00, 0x00, 0x00, 0x00,0x00,0x00,0x00,0x00,0x00};
            // When not connected, the packet is silently dropped.
            if (MyApplication.bluetoothLeService != null && SampleGattAttributes.SEND_CHARACT != null) {
                SampleGattAttributes.SEND_CHARACT.setValue(data);
                MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                Log.e("#########", "发送指令：" + ColorsUtils.bytesToHexString(data));
            }
        }

    }

}
