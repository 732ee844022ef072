package com.minenix.utils;

/**
 * Keeps one saved templet position per page, selected by Constants.currentPage.
 */
public class TempletUtils {

    /**
     * Only pages 1 to 5 are mapped. Any other page value leaves every position unchanged.
     */
    public static void setCurrentTempletPosition(int position) {
        switch (Constants.currentPage) {
            case 1:
                Constants.templetPosition_fashion = position;
                break;
            case 2:
                Constants.templetPosition_creation = position;
                break;
            case 3:
                Constants.templetPosition_recommend = position;
                break;
            case 4:
                Constants.templetPosition_art = position;
                break;
            case 5:
                Constants.templetPosition_simple = position;
                break;
        }
    }

    /**
     * Returns 0 for any page outside 1 to 5. The page mapping must stay the same as in
     * setCurrentTempletPosition.
     */
    public static int getCurrentTempletPosition() {
        int position_page = 0;
        switch (Constants.currentPage) {
            case 1:
                position_page = Constants.templetPosition_fashion;
                break;
            case 2:
                position_page = Constants.templetPosition_creation;
                break;
            case 3:
                position_page = Constants.templetPosition_recommend;
                break;
            case 4:
                position_page = Constants.templetPosition_art;
                break;
            case 5:
                position_page = Constants.templetPosition_simple;
                break;
        }
        return position_page;
    }
}
