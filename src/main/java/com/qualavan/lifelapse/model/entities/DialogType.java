/*
 * Names dialog kinds, with NONE as a constant; no helpers.
 */
package com.qualavan.lifelapse.model.entities;

public enum DialogType {
    INFO, REVIEW, STORE, DELETE, PROJECT_NAME, UNLOCK, LOOP_TIMES, SHORT_VIDEO, FEEDBACK, SHARE, SHARE_GIF, SHARE_VIDEO, PLAY_LIMIT, IMPORTS, ERROR, NONE
}
