package com.welvodor.breader.bookstore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/bookstore/ranking data: the rankings (rankingId goes to BookListRequest.byRankingId).
 */
public class RankingClassifyModel {
    public List<Ranking> rankingList = new ArrayList<>();

    public static class Ranking {
        public String rankingId;
        public String rankingName;
    }
}
