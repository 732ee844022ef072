/*
 * Keeps a separate saved template position for each of five pages in static fields of Constants,
 * and sends reads and writes to the field for Constants.currentPage, so currentPage must be set
 * before either call.
 */
package com.minenix.utils;

public class TempletUtils {

    public static void setCurrentTempletPosition(int position) {
        // If currentPage matches none of the five cases, the position is dropped without notice.
        switch (Constants.currentPage) {
            case Constants.PAGE_FASHION:
                Constants.templetPosition_fashion = position;
                break;
            case Constants.PAGE_CREATION:
                Constants.templetPosition_creation = position;
                break;
            case Constants.PAGE_RECOMMEND:
                Constants.templetPosition_recommend = position;
                break;
            case Constants.PAGE_ART:
                Constants.templetPosition_art = position;
                break;
            case Constants.PAGE_SIMPLE:
                Constants.templetPosition_simple = position;
                break;
        }
    }

    public static int getCurrentTempletPosition() {
        // Stays 0 when currentPage matches no case, the same as a stored position 0. For example,
        // with currentPage set to PAGE_ART after setCurrentTempletPosition(3), this returns 3.
        int position_page = 0;
        switch (Constants.currentPage) {
            case Constants.PAGE_FASHION:
                position_page = Constants.templetPosition_fashion;
                break;
            case Constants.PAGE_CREATION:
                position_page = Constants.templetPosition_creation;
                break;
            case Constants.PAGE_RECOMMEND:
                position_page = Constants.templetPosition_recommend;
                break;
            case Constants.PAGE_ART:
                position_page = Constants.templetPosition_art;
                break;
            case Constants.PAGE_SIMPLE:
                position_page = Constants.templetPosition_simple;
                break;
        }
        return position_page;
    }
}
