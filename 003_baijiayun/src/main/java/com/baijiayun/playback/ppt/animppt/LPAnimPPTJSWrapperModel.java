/*
 * Envelope handed to the web page as JSON: a message name plus its data object.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.livebase.models.LPDataModel;
import com.google.gson.JsonObject;

public class LPAnimPPTJSWrapperModel extends LPDataModel {
  public String name;
  public JsonObject data;
}
