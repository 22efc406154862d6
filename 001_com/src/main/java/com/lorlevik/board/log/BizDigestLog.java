/*
 * Marks methods with a required business type and interface version, plus a START or END state
 * that is START by default; runtime retention lets reflection read these values while the program
 * runs.
 */
package com.lorlevik.board.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 业务方法摘要注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BizDigestLog {

    /**
     * 业务状态
     *
     * @return
     */
    State state() default State.START;

    /**
     * 业务类型
     *
     * @return
     */
    String bizType();

    /**
     * 接口版本
     *
     * @return
     */
    String version();

    enum State {
        START,
        END
    }

}
