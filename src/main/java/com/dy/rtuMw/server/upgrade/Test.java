/*
 * Shows that setting a local copy of a passed reference to null leaves the caller's variable
 * unchanged.
 */
package com.dy.rtuMw.server.upgrade;

import java.util.Date;

public class Test {
    public static void main(String[] args) {
        // 创建一个时间
        Date dt = new Date();
        test(dt);
    }

    private static void test(Object... objects) {
        if (objects != null && objects.length > 0) {
            Date dt = (Date) objects[0];
            dt = null;
        }
    }
}
