// Stand-in for the maker's network layer (outside library): the API's result envelope,
// JSON {"code": int, "msg": string, "data": ...}.
package com.baijiayun.network.model;

import com.google.gson.annotations.SerializedName;

public class LPShortResult<T> {
    @SerializedName("code")
    public int errNo;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public T data;
}
