/*
 * Gives a random int in 0..range-1 from a new Random; nextInt throws for a range of 0 or less.
 */
package com.garsavel.huiben.utils;

import java.util.Random;

public class BaseCommonUtils {

    /**
     * 获取随机数
     */
    public static int makeRandom(int range) {

        Random random = new Random();

        return random.nextInt(range);
    }
}
