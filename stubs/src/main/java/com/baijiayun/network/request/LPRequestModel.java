// Stand-in for the maker's network layer (outside library): the empty base of the request models
// (it adds no field, since the whole model is turned into form parameters).
package com.baijiayun.network.request;

public class LPRequestModel {
}
