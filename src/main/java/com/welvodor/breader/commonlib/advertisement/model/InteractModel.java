/*
 * Holds the interact ad list, which starts empty rather than null.
 */
package com.welvodor.breader.commonlib.advertisement.model;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/ad/interactAdList data.
 */
public class InteractModel {
    public List<InteractBean> adInfoList = new ArrayList<>();
}
