package com.welvodor.breader.commonlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/recharge/changeInfoMonthly data: the monthly offers. goodsId goes to WeChatPayInfoRequest.
 */
public class ChargeInfoMonthlyModel {
    public List<ChargeInfo> chargeInfoList = new ArrayList<>();

    public static class ChargeInfo {
        public String goodsId;
        public String title;
        /**
         * Price in fen.
         */
        public int price;
        public int days;
        public String desc;
    }
}
