/*
 * Status fields shared by the response classes: an int result code compared with DEFAULT, SUCCESS
 * and ERROR, plus an error code, message, raw result JSON and an error type compared with three
 * string constants. String fields start as empty strings, never null, on a new instance.
 */
package com.zenvonor.rrims.member.net.response.base;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 3243638961632427316L;

    /**
     * 结果状态
     */
    protected int resultCode = DEFAULT;
    /**
     * An instance built with the no-arg constructor keeps resultCode at DEFAULT (0), so it reads
     * as neither SUCCESS (1) nor ERROR (2) until a code is assigned.
     */
    public static final int DEFAULT = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    /**
     * 错误编码
     */
    protected String errorCode = "";

    /**
     * 提示信息
     */
    protected String msg = "";

    /**
     * 结果Json内容
     */
    protected String resultJson = "";

    /**
     * 错误类型
     */
    protected String errorType = "";
    public static final String USER_ERROR = "user";
    public static final String SYSTEM_ERROR = "system";
    public static final String NET_ERROR = "netTimeOut";


    public BaseResponse() {
    }

    /**
     * Sets only the code and message; errorType and errorCode keep their initial values, so use
     * the three-argument form to tag a reply with USER_ERROR, SYSTEM_ERROR or NET_ERROR.
     */
    public BaseResponse(int resultCode, String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }

    public BaseResponse(int resultCode, String errorType, String msg) {
        this.resultCode = resultCode;
        this.errorType = errorType;
        this.msg = msg;
    }

}
