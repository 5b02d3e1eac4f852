/*
 * Holds the collect type codes and maps each one to the request parameter name that carries that
 * item's id.
 */
package com.baijiayun.bjxiaomaaixue.consts;

public class ConstsCollect {
    //收藏类型
    public static final int COURSE = 1;
    public static final int TEACHER = 2;
    public static final int LIBRARY = 5;

    /**
     * Codes outside the three constants, such as 3 or 4, fall back to the generic key "id".
     */
    public static String getParamsKey(int type) {
        switch (type) {
            case COURSE:
                return "course_basis_id"; //课程
            case TEACHER:
                return "teacher_id"; //师资
            case LIBRARY:
                return "library_id"; //讲义资料
            default:
                return "id";


        }


    }
}
