// Stand-in for the platform's infrastructure class ResponseResult, which is not published:
// only the members that this project calls, a success flag, the message and the data.
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

@Data
public class ResponseResult<T> {
    private final boolean success;
    private final String message;
    private final T data;

    public static <T> ResponseResult<T> sucess(T data) {
        return new ResponseResult<>(true, null, data);
    }

    public static <T> ResponseResult<T> error(String message) {
        return new ResponseResult<>(false, message, null);
    }
}
