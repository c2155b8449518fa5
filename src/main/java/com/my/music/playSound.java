/*
 * Plays a sound through a newly created SoundPool and uses a throwaway MediaPlayer only to read
 * its length. If the path is missing, the bundled raw resource is loaded instead. Playback starts
 * in the load-complete callback because SoundPool loads asynchronously. stop clears the timing
 * fields and the stream id.
 */
package com.my.music;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.zaldetec.Util.Util;
import com.zaldetec.child.R;

import java.io.File;

public class playSound {

	private static SoundPool        soundPool=null; 
	private static int  streamID=-1;
	private static long startTime=0;
	private static long countTime=0;
	
    public static void play(String path){
    	if(startTime!=0){
    		if(Util.getMsecTime()-startTime<countTime){
    			Util.toastMsg("播放时长:"+countTime+"\n音频文件:"+path,-3000);
    			return;
    		}
    	}
    	MediaPlayer  mp = MediaPlayer.create(Ones.context,Uri.fromFile(new File(path)));//播放的音频文件
    	// Duration in milliseconds, or 0 when MediaPlayer.create returns null for an unreadable
    	// file.
    	countTime= mp!=null ? mp.getDuration() : 0;
    	if(mp!=null) mp.release();
    	startTime=Util.getMsecTime();
    	Util.toastMsg("播放时长:"+countTime+"\n音频文件:"+path,-3000);
    	// Arguments are maxStreams 10, stream type 1 and quality 5, so up to ten sounds can
    	// overlap in this pool.
    	if(soundPool!=null && streamID!=-1) soundPool.release();
    	soundPool = new SoundPool(10, 1, 5);//创建一个最多同时播放10路的SoundPool对象
    	// Nothing plays until loading finishes and this callback fires.
    	soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				playSound.soundPool.play(1, 1, 1, 0, 0, 1);

			}
		});
    	if(MyFileHoop.isExists(path))
    		streamID=  soundPool.load(path, 1);
    	else
    		streamID=  soundPool.load(Ones.context, R.raw.dd, 1);
    }
    
    public static void stop(){
    	// Returns early when play has not loaded anything yet or stop already ran.
    	if(soundPool==null || streamID==-1) return;
		startTime=0;
		countTime=0;
		streamID=-1;
    	soundPool.release();
    }
}
