/*
 * Lists the songs returned by AudioUtils.getAllSongs, plays the chosen one through a single
 * MediaPlayer, and turns live FFT data from that playback into colour packets written to a BLE
 * characteristic. onCreateView creates the player and loads the song list; onActivityCreated then
 * binds the adapter and attaches a Visualizer to the player's audio session, so the player must
 * exist before initVisualizer runs. Each change to the shared flag captureEnabled is followed by
 * visualizer.setEnabled(captureEnabled), so capture runs only while a track plays. While the static
 * MyApplication.falg is true, a thread started on the first prepare lets the handler copy the
 * playback position into the seek bar and time text; onDestroyView clears that flag.
 */
package cn.teldario.snow.fragment;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldario.snow.HomeActivity;
import cn.teldario.snow.MyApplication;
import cn.teldario.snow.R;
import cn.teldario.snow.adapter.MusicAdapter;
import cn.teldario.snow.config.Music;
import cn.teldario.snow.service.SampleGattAttributes;
import cn.teldario.snow.utils.AudioUtils;
import cn.teldario.snow.utils.ColorsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment {
    private HomeActivity activity;
    private ImageView ivBack;
    private ListView listView;
    //进度条
    private SeekBar seekbarMusic;
    //时间
    private TextView tvTime;
    //上一首按钮
    private ImageView ivPrevious;
    //播放按钮
    private ImageView cbPlay;
    //下一首按钮
    private ImageView ivNext;
    private MediaPlayer mediaPlayer;
    /**
     * Filled by ScanMusic; currposition indexes into it.
     */
    private List<Music> musics;
    //频谱滤镜是否生效
    private boolean captureEnabled = false;
    private Visualizer visualizer;

    private void assignViews(View view) {
        ivBack = view.findViewById(R.id.iv_back);
        listView = view.findViewById(R.id.list_view);
        seekbarMusic = view.findViewById(R.id.seekbar_music);
        tvTime = view.findViewById(R.id.tv_time);
        ivPrevious = view.findViewById(R.id.iv_previous);
        cbPlay = view.findViewById(R.id.cb_play);
        ivNext = view.findViewById(R.id.iv_next);

        ivBack.setOnClickListener(onClickListener);
        ivPrevious.setOnClickListener(onClickListener);
        ivNext.setOnClickListener(onClickListener);
        cbPlay.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Index of the current song, kept in 0..musics.size()-1 by the previous and next buttons; it
     * starts at 0, so "previous" before any tap only shows the toast.
     */
    private int currposition;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The no-music row stands for no song.
            if (musics.isEmpty()) return;
            // Stored so that previous and next step from the song that was tapped.
            currposition = position;
            //播放音乐的方法
            PalyMusic(position);
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    activity.setFragment(new ColorFragment());
                    break;
                case R.id.iv_previous:
                    // Stops at the first song instead of wrapping around.
                    if(currposition==0){
                        Toast.makeText(activity,"已到第一个",Toast.LENGTH_SHORT).show();
                    }else{
                        currposition--;
                        PalyMusic(currposition);
                    }
                    break;
                case R.id.cb_play:
                    // mediaPlayer is null after onDestroyView, and falg is false until a song has
                    // been prepared, so the button does nothing then.
                    if (mediaPlayer != null && MyApplication.falg) {
                        if (mediaPlayer.isPlaying()) {
                            captureEnabled=false;
                            mediaPlayer.pause();
                            cbPlay.setImageResource(R.drawable.start_normal);
                        } else {
                            captureEnabled=true;
                            mediaPlayer.start();
                            cbPlay.setImageResource(R.drawable.start_pressed);
                        }
                        //使得频谱滤镜生效
                        visualizer.setEnabled(captureEnabled);
                    }
                    break;
                case R.id.iv_next:
                    // With an empty list, size()-1 is -1, so 0 >= -1 holds and only the toast
                    // appears.
                    if(currposition>=musics.size()-1){
                        Toast.makeText(activity,"已到最后一个",Toast.LENGTH_SHORT).show();
                    }else{
                        currposition++;
                        PalyMusic(currposition);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);

        // The fragment must be hosted by HomeActivity, or this cast throws ClassCastException.
        activity = (HomeActivity) getActivity();
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A single player is reused for every song; PalyMusic calls reset() on it and keeps the
        // audio session that initVisualizer attaches to.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);

        musics = new ArrayList<Music>();
        assignViews(view);
        // Must run before onActivityCreated, which hands musics to the adapter.
        ScanMusic();
        return view;
    }

    private void ScanMusic() {
        musics = AudioUtils.getAllSongs(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MusicAdapter adapter = new MusicAdapter(activity, musics);
        listView.setAdapter(adapter);
        // Needs the mediaPlayer created in onCreateView for its audio session id.
        initVisualizer();
    }

    /**
     * 播放完成的监听
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // When a track ends, capture stops and the button goes back to its normal image;
            // playback does not move on to the next song.
            captureEnabled = false;
            visualizer.setEnabled(captureEnabled);
            cbPlay.setImageResource(R.drawable.start_normal);
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The duration in milliseconds becomes the seek bar maximum, so getCurrentPosition can
            // be used as the progress directly.
            int time = mp.getDuration();
            // A thread started for an earlier song still runs while falg is set.
            boolean running = MyApplication.falg;
            MyApplication.falg=true;
            seekbarMusic.setMax(time);
            // The worker thread only posts messages; the view updates happen in handleMessage on
            // the handler's thread.
            if (!running) new Thread(new Runnable() {
                @Override
                public void run() {
                    while (MyApplication.falg) {
                        try {
                            handler.sendEmptyMessage(0);
                            // Gives about ten progress updates a second.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
        }
    };
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Checked again because messages queued before onDestroyView cleared the flag
                    // can still arrive after the player is released.
                    if(MyApplication.falg){
                        int time = mediaPlayer.getCurrentPosition();
                        seekbarMusic.setProgress(time);
                        tvTime.setText(ColorsUtils.getD(time));
                    }
                    break;
            }

        }
    };
    /**
     * Time of the last packet sent, used to send at most one packet per 100 ms.
     */
    private long lastSendTime=0;
    private Visualizer.OnDataCaptureListener onDataCaptureListener=new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {

        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // model[0] takes fft[0]; each later entry is the magnitude of one real/imaginary pair.
            byte[] model = new byte[fft.length / 2 + 1];
            model[0] = (byte) Math.abs(fft[0]);
            // 声音比例
            int j = 1;
            // Covers pairs (2,3) through (94,95): i=2 gives model[1]=hypot(fft[2],fft[3]) and i=94
            // gives model[47]. This needs fft.length of at least 96.
            for (int i = 2; i < 96; ) {
                model[j++] = (byte) Math.hypot(fft[i], fft[i + 1]);
                i += 2;
            }
            // Printed on every capture, before the throttle below.
            System.out.println("实部 ： " + ColorsUtils.bytes2Int(model) / 64);
            if(System.currentTimeMillis()-lastSendTime>100){
                // ColorsUtils.bytes2Int reduces model to one int, which is divided by 64 and
                // turned by getINTToRGB1 into four values, used as r, g, b and w in that order.
                int[] co = ColorsUtils.getINTToRGB1(ColorsUtils.bytes2Int(model) / 64);
                lastSendTime=System.currentTimeMillis();
                float r = co[0];
                float g = co[1];
                float b = co[2];
                float w = co[3];
                // A 20-byte packet starting with 0x03, 0x00, 0x02. After that come two bytes each
                // from getByte/getByte2 for b, r and w, then g as a single byte, then zero
                // padding. It matches the RGBFragment packet apart from the first byte and the w
                // pair.
                byte[] data = new byte[]{0x03, 0x00,0x02,(ColorsUtils.getByte(b)), ColorsUtils.getByte2(b), ColorsUtils.getByte(r), ColorsUtils.getByte2(r), ColorsUtils.getByte(w), ColorsUtils.getByte2(w),
                        (byte) g, 0x00, 0x00, 0x00, 0x00, 0x00,0x00,0x00,0x00,0x00,0x00};
                // When the service, characteristic or rgb_sw is missing, the packet is dropped,
                // but time has already been updated, so the next try comes 100 ms later.
                if (MyApplication.bluetoothLeService != null && SampleGattAttributes.SEND_CHARACT != null&&MyApplication.rgb_sw) {
                    SampleGattAttributes.SEND_CHARACT.setValue(data);
                    MyApplication.bluetoothLeService.wirteCharacteristic(SampleGattAttributes.SEND_CHARACT);
                    Log.v("########", "发送的数据:" + ColorsUtils.bytesToHexString(data));
                }
            }
        }
    };
    /**
     * 初始化频谱
     */
    private void initVisualizer() {
        // Bound to the player's audio session, so it captures only this player's output.
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        //设置需要捕获的数据长度，0最小 1最大
        int captureSize = Visualizer.getCaptureSizeRange()[0];
        // Uses the smallest capture size that the range allows.
        visualizer.setCaptureSize(captureSize);
        for (int size : Visualizer.getCaptureSizeRange()) {
            Log.v("#########", "MusicFragment:" + size);
        }
        // captureEnabled is false here, so capture stays off until a song starts.
        visualizer.setEnabled(captureEnabled);
        //设置数据的监听
        //设置捕获速率
        int captureRate = Visualizer.getMaxCaptureRate();
        // Half the maximum capture rate; the false and true arguments request FFT data only, so
        // onWaveFormDataCapture receives nothing.
        visualizer.setDataCaptureListener(onDataCaptureListener, captureRate / 2, false, true);
    }
    private void PalyMusic(int position) {
        // position must be a valid index into musics, or get() throws.
        String url = musics.get(position).getFileUrl();
        if (url != null) {
            //如果当前正在播放  先暂停
            if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
                captureEnabled = false;
                mediaPlayer.pause();
                cbPlay.setImageResource(R.drawable.start_normal);
            }
            // reset() puts the player back in the idle state, where setDataSource is allowed again
            // for a new track.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(url);
                // prepare() blocks until the player is ready, so start() can follow right away.
                mediaPlayer.prepare();
                mediaPlayer.start();
                cbPlay.setImageResource(R.drawable.start_pressed);
                captureEnabled = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            //使得频谱滤镜生效
            visualizer.setEnabled(captureEnabled);
        }

    }

    @Override
    public void onDestroyView() {
        Log.v("#######","销毁");
        // Ends the progress loop and makes the handler ignore queued updates.
        MyApplication.falg=false;
        //关闭频谱滤镜
        captureEnabled = false;
        visualizer.setEnabled(captureEnabled);
        visualizer.release();

        //停止音乐，释放音乐资源
        if (mediaPlayer != null){
            mediaPlayer.pause();
            // Setting the field to null afterwards lets the play button's null check skip a
            // released player.
            mediaPlayer.release();
            mediaPlayer=null;
        }
        super.onDestroyView();
    }
}
