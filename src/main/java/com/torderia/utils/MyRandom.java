/*
 * Draws bounded random ints from a java.util.Random seeded with the current millisecond time or
 * with a caller-given seed, so calls in the same millisecond, or with the same seed, give the same
 * value.
 */
package com.torderia.utils;

import java.util.Random;

public class MyRandom {
    /**
     * 非0随机数
     * */
    public static int getNumber(int up){
        long currentTime=System.currentTimeMillis();
        Random rand = new Random(currentTime);
        int n= rand.nextInt(up+1);
        // A zero draw reseeds with the time moved forward by a fixed step and draws again until
        // nonzero, so the result lies in 1..up.
        while (n==0){
            currentTime=currentTime+10518;
            rand.setSeed(currentTime);
            n= rand.nextInt(up+1);
        }
        return n;
    }
    /**
     * down 到 up（含）之间的随机数
     * */
    public static int getNumberBetween(int down,int up){
        long currentTime=System.currentTimeMillis();
        Random rand = new Random(currentTime);
        // nextInt(1+up-down) yields 0..up-down and adding down shifts it to down..up inclusive,
        // e.g. (1,3) draws 0..2 and returns 1..3.
        return rand.nextInt(1+up-down)+down;
    }

    public static int getNumberBetween(long seed,int down,int up){
        Random rand = new Random(seed);
        return rand.nextInt(1+up-down)+down;
    }

    public static void main(String[] args) {
       for (int i=0;i<100;i++){
           System.out.println(MyRandom.getNumberBetween(0,2));
       }
    }
}
