/*
 * Wraps a caught exception and classifies it into a numeric code: 2 for a Volley server or auth
 * failure with the HTTP status as subCode, 3 for a parse error, 4 for a caller-supplied subCode,
 * and 1 for anything else.
 */
package com.quamelia.zjy;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

/**
 * 带错误类型和原始错误码的异常类
 */
public final class AppException extends Exception {
    /**
     * 错误类型
     */
    public int code;
    /**
     * 原始错误码
     */
    private int subCode;

    private AppException(int code, int subCode, Exception e) {
        super(e);
        this.code = code;
        this.subCode = subCode;
    }

    /**
     * 从异常初始化
     *
     * @param e 捕获到的异常
     */
    public static AppException fromException(Exception e) {
        // Classification looks at the cause of e, not e itself, so a ServerError passed directly
        // gets code 1; a wrapped ServerError with status 500 gives code 2 and subCode 500.
        Throwable throwable = e.getCause();
        AppException exception;
        if ((throwable instanceof ServerError) || (throwable instanceof AuthFailureError)) {
            exception = new AppException(2, ((VolleyError) throwable).networkResponse.statusCode, e);
        } else if (throwable instanceof ParseError) {
            exception = AppException.fromParseError(e);
        } else {
            exception = new AppException(1, 0, e);
        }
        return exception;
    }

    /**
     * 从解析异常初始化
     *
     * @param e 解析过程中捕获到的异常
     */
    public static AppException fromParseError(Exception e) {
        return new AppException(3, 0, e);
    }

    /**
     * 根据原始错误码初始化
     *
     * @param e       捕获到的最初始的错误信息
     * @param subCode 原始错误码
     */
    public static AppException withSubCode(Exception e, int subCode) {
        return new AppException(4, subCode, e);
    }
}
