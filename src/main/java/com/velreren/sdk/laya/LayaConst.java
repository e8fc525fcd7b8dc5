/*
 * Holds the command names that LayaSdk.doCommand matches and the event names used for results.
 * LayaSdk matches every command listed here. Of the events, it sends only the read-file and
 * write-file results.
 */
package com.velreren.sdk.laya;

public interface LayaConst {
    interface Event {
        String LAYA_CLOSE_URL = "laya_close_url";
        String LAYA_TAKE_PICTURE = "laya_take_picture_success";
        String LAYA_WEB_VIEW_LOADED = "laya_web_view_loaded";
        String LAYA_READ_FILE_RESULT = "laya_read_file_result";
        String LAYA_WRITE_FILE_RESULT = "laya_write_file_result";
    }

    interface Command {
        String TAKE_PICTURE = "takePictureAndPost";
        String OPEN_URL = "openUrl";
        String HIDE_SPLASH = "hideSplash";
        String READ_ASSETS = "readAssets";
        String READ_SDCARD = "readSdcard";
        String WRITE_SDCARD = "writeSdcard";
        String EXIT_GAME = "exitGame";
        String INSTALL_APK = "installApk";
        String GET_GAME_CONFIG = "getGameConfig";
    }
}
