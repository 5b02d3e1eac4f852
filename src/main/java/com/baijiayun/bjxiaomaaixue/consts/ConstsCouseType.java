/*
 * Course type codes and predicates over them.
 */
package com.baijiayun.bjxiaomaaixue.consts;

/**
 * 课程类型
 */
public class ConstsCouseType {
    public static final int AUDIO = 7;//音频课
    public static final int AUDIO_PACKAGE = 41;//音频课时
    public static final int DOUBLE_TEACHER = 9;//双师课

    public static boolean isAudio(int courseType) {
        // Either audio code counts: 7 and 41 return true, 9 does not.
        return courseType == AUDIO || courseType == AUDIO_PACKAGE;
    }

    public static boolean isDoubleTeacher(int courseType) {
        return courseType == DOUBLE_TEACHER;
    }
}
