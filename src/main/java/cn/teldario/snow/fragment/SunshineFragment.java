/*
 * Two seek bars set a warm level ("sunshine", 0–255) and a brightness ("light", 0–100), both kept
 * in shared preferences. Every change saves the value and posts message 0, so UpdateLight reads
 * both back on the handler's thread and sends a 20-byte packet over BLE. The warm and cold parts
 * add up to 255 before both are scaled by the brightness percentage. Nothing is sent while
 * MyApplication.rgb_sw is false.
 */
package cn.teldario.snow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.teldario.snow.HomeActivity;
import cn.teldario.snow.MyApplication;
import cn.teldario.snow.R;
import cn.teldario.snow.service.SampleGattAttributes;
import cn.teldario.snow.utils.ColorsUtils;
import cn.teldario.snow.utils.UtilSharedPreference;

public class SunshineFragment extends Fragment {
    private SeekBar sunshineSeekbar;
    private SeekBar lightSeekbar;
    private HomeActivity activity;

    private void assignViews(View view) {
        sunshineSeekbar = view.findViewById(R.id.sunshine_seekbar);
        lightSeekbar = view.findViewById(R.id.light_seekbar);
        // The maximum is set before the progress, so a saved sunshine value above SeekBar's
        // default maximum of 100 is not clamped.
        sunshineSeekbar.setMax(255);
        lightSeekbar.setMax(100);
        // Both listeners are attached only after restoring, so restoring does not send a packet.
        sunshineSeekbar.setProgress(UtilSharedPreference.getIntValue(getActivity(),"sunshine"));
        lightSeekbar.setProgress(UtilSharedPreference.getIntValue(getActivity(),"light"));
        sunshineSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Sends on every step while dragging.
                    UtilSharedPreference.saveInt(getActivity(), "sunshine", i);
                    handler.sendEmptyMessage(0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                UtilSharedPreference.saveInt(getActivity(), "sunshine", progress);
                handler.sendEmptyMessage(0);
            }
        });
        lightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    UtilSharedPreference.saveInt(getActivity(), "light", i);
                    handler.sendEmptyMessage(0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                UtilSharedPreference.saveInt(getActivity(), "light", progress);
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sunshine, container, false);
        activity = (HomeActivity) getActivity();
        assignViews(view);
        return view;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UpdateLight();
                    break;
            }

        }

    };

    /**
     * 发送数据
     */
    private void UpdateLight() {
        if (MyApplication.rgb_sw){
            float sunshine = UtilSharedPreference.getIntValue(getActivity(),
                    "sunshine");
            float light = UtilSharedPreference.getIntValue(getActivity(), "light");
            // Warm and cold are complementary. For sunshine 200 and light 50: cold = 55, then
            // sunshine = 100.0 and cold = 27.5.
            float cold = 255 - sunshine;
            sunshine = sunshine * light / 100.0f;
            cold = cold * light / 100.0f;
            byte sunshine1 = ColorsUtils.getByte(sunshine);
            byte sunshine2 = ColorsUtils.getByte2(sunshine);
            byte cold1 = ColorsUtils.getByte(cold);
            byte cold2 = ColorsUtils.getByte2(cold);

            // Starts with 0x01, then the sunshine pair, two fixed 0x00,0x02 pairs and the cold
            // pair, with zeros padding it to 20 bytes.
            byte[] data = new byte[]{0x01, sunshine1, sunshine2, 0x00, 0x02, 0x00,0x02,cold1, cold2
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,0x00,0x00,0x00,0x00,0x00};
            // If the service or characteristic is missing, the packet is dropped without notice.
            if (MyApplication.bluetoothLeService != null && SampleGattAttributes.SEND_CHARACT != null) {
                SampleGattAttributes.SEND_CHARACT.setValue(data);
                MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                Log.v("########", ColorsUtils.bytesToHexString(data));
            }
        }

    }
}
