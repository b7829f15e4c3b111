package com.baijiayun.playback.bean;

import com.baijiayun.livebase.models.LPExpressionModel;

import java.util.List;

/**
 * The room's emoji set, from appapi/playback/getExpressionInfo or the offline expression.json.
 */
public class ExpressionData {
    public List<LPExpressionModel> expression;
}
