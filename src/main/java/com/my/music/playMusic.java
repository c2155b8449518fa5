/*
 * Plays one audio file at a time through a single static MediaPlayer. play does nothing while a
 * player exists. When the path is not a file it uses the bundled raw resource and reports a fixed
 * length. The completion listener releases the player and clears it so that the next play can
 * start.
 */
package com.my.music;

import android.media.MediaPlayer;
import android.net.Uri;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

import java.io.File;

public class playMusic {

	private static MediaPlayer player = null;
	private static long countTime=0;
	private static String playFilePath="";
	
	private static MediaPlayer.OnCompletionListener mCompletionListener =
        new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                playMusic.releaseMediaPlayer();
            }
        };
	
    public static void play(String path){
    	// The non-null player is the only guard, so a call made during playback is ignored rather
    	// than restarting.
    	if(player!=null) return ;	// 防止重复播放
    	if(MyFileHoop.isFile(path)==false){
    		playFilePath="[默认音乐]-断点";
    		try{
    			player = MediaPlayer.create(Ones.context, R.raw.dd);//播放的音频文件
    		}catch(Throwable e){
    			Util.toastMsg("无法播放音乐文件,请检查音乐文件是否存在！",-3000);
    		}
    		// Fixed length for the bundled sound; the toast shows 43000/1000 = 43 seconds.
    		countTime=43000;
    	}else{
    		playFilePath=path;
    		player = MediaPlayer.create(Ones.context,Uri.fromFile(new File(playFilePath)));//播放的音频文件
    		// Duration in milliseconds from the created player, so the toast divides by 1000.
    		countTime=(player!=null)?player.getDuration():0;
    	}
    	if(player!=null){
    		player.start();//播放音乐文件
        	player.setOnCompletionListener(mCompletionListener);
    	}
    	Util.toastMsg("播放时长:"+countTime/1000+"秒\n音频文件:"+playFilePath);
    }

    private static void releaseMediaPlayer() {
        if (player != null) {
        	player.release();
        	player = null;
        }
    }
    
    public static void stop(){
    	// Setting countTime to 0 makes a second stop call a no-op; the player is released so that
    	// the next play can start.
    	if(player!=null && countTime!=0){
    		countTime=0;
    		player.stop();
    		releaseMediaPlayer();
    	}
    }
}
