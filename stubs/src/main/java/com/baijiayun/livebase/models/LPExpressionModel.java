// Stand-in for the maker's livebase library: LPExpressionModel, one chat emoji of the room's expression file.
package com.baijiayun.livebase.models;

public class LPExpressionModel extends LPDataModel {
    public String key;
    public String url;
}
