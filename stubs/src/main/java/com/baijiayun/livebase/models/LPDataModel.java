// Stand-in for the maker's livebase library: LPDataModel, the base of the models Gson fills
// (it holds no fields of its own, so it adds nothing to their JSON).
package com.baijiayun.livebase.models;

public class LPDataModel {
    public LPDataModel() {
    }
}
