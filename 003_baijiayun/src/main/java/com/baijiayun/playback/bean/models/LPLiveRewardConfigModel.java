/*
 * Describes a reward item: image, price, special effect id, key, and float and show flags. Two
 * constructors fill different subsets of fields.
 */
package com.baijiayun.playback.bean.models;

import com.google.gson.annotations.SerializedName;

public class LPLiveRewardConfigModel {

    @SerializedName("img_url")
    public String imgUrl;

    @SerializedName("is_show")
    public boolean isShow;

    @SerializedName("is_float")
    public boolean isFloat;

    @SerializedName("price")
    public float price;

    @SerializedName("special_effects")
    public int specialEffects;

    /**
     * Starts at -1 when either constructor runs, since neither one sets it.
     */
    @SerializedName("reward_key")
    public int rewardKey = -1;

    public String sendUserName;

    /**
     * Sets only imgUrl and specialEffects; the flags stay false and sendUserName stays null.
     */
    public LPLiveRewardConfigModel(String imgUrl, int specialEffects) {
        this.imgUrl = imgUrl;
        this.specialEffects = specialEffects;
    }

    /**
     * Sets the image, the float flag and the sender's name; specialEffects stays 0.
     */
    public LPLiveRewardConfigModel(String imgUrl, boolean isFloat, String sendUserName) {
        this.imgUrl = imgUrl;
        this.isFloat = isFloat;
        this.sendUserName = sendUserName;
    }
}
