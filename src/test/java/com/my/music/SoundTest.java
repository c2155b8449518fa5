package com.my.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.Mimevex.Ones;
import com.zaldetec.child.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Ones.context = app;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.dd),
                new ShadowMediaPlayer.MediaInfo(43000, 0));
    }

    @Test
    public void musicStopReleasesThePlayerSoTheNextPlayStarts() {
        List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));

        playMusic.play("/none.mp3");// 文件不存在,播放默认音乐 R.raw.dd
        playMusic.play("/none.mp3");// 正在播放,忽略
        assertEquals(1, made.size());
        assertTrue(made.get(0).isPlaying());

        playMusic.stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
        playMusic.play("/none.mp3");
        assertEquals(2, made.size());
        assertTrue(made.get(1).isPlaying());
        playMusic.stop();
    }

    @Test
    public void musicFileThatCannotBeDecodedDoesNotCrash() throws Exception {
        File text = File.createTempFile("song", ".mp3");
        Files.write(text.toPath(), "not audio".getBytes());
        playMusic.play(text.getPath());
        assertNull(ReflectionHelpers.getStaticField(playMusic.class, "player"));
    }

    @Test
    public void soundPlaysTheBundledClipOnceLoaded() {
        playSound.play("/none.wav");
        SoundPool pool = ReflectionHelpers.getStaticField(playSound.class, "soundPool");
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.dd));
        shadowOf(pool).notifyResourceLoaded(R.raw.dd, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.dd));
        playSound.stop();
    }
}
