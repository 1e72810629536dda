/*
 * Plays short sounds from a SoundPool that plays one stream at a time. initSoundPool loads
 * resource IDs and numbers them from 1, and play takes that number, so initSoundPool must run
 * first. The volume fields are static, so mute or openSound on one instance affects every
 * instance.
 */
package com.torderia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private SoundPool sp;// 声明一个SoundPool 
    private Map<Integer, Integer> mapSRC;// 声明一个Map,用来存放资源。其中key是资源的序号（从1开始），而value是SoundPool 加载资源后的ID

    private static  float leftChannel=1;
    private static  float rightChannel=1;


    public void  initSoundPool(Context ctx,int[] sources){
        // Any previous pool is released before the new one replaces it.
        release();
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量  
        mapSRC = new HashMap<>();// 初始化Map
        for (int i=0;i<sources.length;i++){
            // Keys are array index plus one, so sources {a, b} play as sound 1 and sound 2.
            mapSRC.put(i+1, sp.load(ctx, sources[i], 0));// 加载提供的资源
        }
    }

    public void play(int sound){
        play(sound,leftChannel,rightChannel,0,0,1);
    }
    public void play(int sound,int number){
        play(sound,leftChannel,rightChannel,0,number,1);
    }
    public void play(int sound,int number,float rate){
        play(sound,leftChannel,rightChannel,0,number,rate);
    }
    private void play(int sound, float leftVolume, float rightVolume,int priority, int loop,float rate) {
        // An unmapped sound number gives a null ID, and unboxing it throws NullPointerException.
        // The loop count 0 plays once and 1 plays twice.
        sp.play(mapSRC.get(sound), leftVolume, rightVolume, priority, loop, rate);// 第一个参数为资源ID，第二个和第三个为左右音量，第四个为优先权，第5个为循环次数，第6个播放速度
    }

    public void mute(){
        leftChannel=0;
        rightChannel=0;
    }

    public void openSound(){
        leftChannel=1;
        rightChannel=1;
    }

    public boolean getMute(){
        return (leftChannel==0&&rightChannel==0);
    }

    public void release(){
        if (sp != null) sp.release();
    }
}
