/*
 * Interface the layout code asks for native ads, by chapter number and chapter-end flag: whether
 * one exists, and which.
 */
package com.welvodor.breader.bookview.view.bookView.parser.layout;

import com.welvodor.breader.commonlib.advertisement.model.BaseNativeAd;

/**
 * 广告提供接口
 */
public interface AdProvider {

    boolean hasAd(int chapterNum, boolean chapterEnd);
    
    BaseNativeAd getAd(boolean chapterEnd);
    
    boolean shouldShowRemoveAd(int chapterNum);
}
